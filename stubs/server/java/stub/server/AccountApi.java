// Stand-in backend (see StubServer): the account endpoints on the users of the Store — login by
// phone number (finds or creates the user), registration and password change. What one call
// changes, the next login returns.
package stub.server;

import java.util.Map;
import java.util.function.BiConsumer;

public class AccountApi {

	/** The user fields that the login answer carries (all text); other groups add theirs through Store.loginParts. */
	public static final String[] LOGIN_FIELDS = {"userId", "userMdn", "userPwd", "userNick", "userFace",
			"userSex", "userBirthDay", "birthDayEditNum", "rewardTime", "registerRanking", "createTime",
			"userLabel", "sendType", "userLevel", "userLevelName", "userName", "userAddress"};

	private final Store store;

	private AccountApi(Store store) {
		this.store = store;
	}

	public static void register(StubServer s) {
		AccountApi api = new AccountApi(s.store);
		s.register("iflow/login", api::login);
		s.register("iflow/userRegistration", api::userRegistration);
		s.register("users/updateUserPwd", api::updateUserPwd);
	}

	Map<String, Object> login(Map<String, Object> req) {
		String mdn = StubServer.str(req, "userMdn");
		if (mdn.isEmpty()) {
			return StubServer.fail("0001", "手机号码不能为空");
		}
		return loginAnswer(store.findOrCreateUser(mdn));
	}

	/** The user's login fields, not signed today and no unread news unless a loginPart says so. */
	Map<String, Object> loginAnswer(Map<String, Object> user) {
		Map<String, Object> res = StubServer.ok("登录成功");
		for (String k : LOGIN_FIELDS) {
			res.put(k, user.get(k));
		}
		res.put("isNotSign", "false");
		res.put("haveNews", "false");
		for (BiConsumer<Map<String, Object>, Map<String, Object>> part : store.loginParts) {
			part.accept(user, res);
		}
		return res;
	}

	Map<String, Object> userRegistration(Map<String, Object> req) {
		String mdn = StubServer.str(req, "userMdn");
		if (mdn.isEmpty()) {
			return StubServer.fail("0001", "手机号码不能为空");
		}
		if (store.user(mdn) != null) {
			return StubServer.fail("0002", "该号码已注册");
		}
		Map<String, Object> user = store.findOrCreateUser(mdn);
		user.put("userNick", StubServer.str(req, "userNick"));
		user.put("userPwd", StubServer.str(req, "userPwd"));
		Map<String, Object> res = StubServer.ok("注册成功");
		res.put("userId", user.get("userId"));
		return res;
	}

	Map<String, Object> updateUserPwd(Map<String, Object> req) {
		Map<String, Object> user = store.userById(StubServer.str(req, "userId"));
		if (user == null) {
			return StubServer.fail("0004", "用户不存在");
		}
		user.put("userPwd", StubServer.str(req, "userPwd"));
		return StubServer.ok("密码修改成功");
	}
}
