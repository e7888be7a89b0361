// Stand-in backend (see StubServer): the account endpoints on the users of the Store — login by
// phone number (finds or creates the user), registration, password change and the profile and
// setting updates (send type, nick/sex/birthday/labels, avatar, nick, sex, address). What one call
// changes, the next login returns.
package stub.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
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
		s.register("users/updateUserSendType", api::updateUserSendType);
		s.register("users/updateUserInfo", api::updateUserInfo);
		s.register("users/updateUserFace", api::updateUserFace);
		s.register("users/updateUserNick", api::updateUserNick);
		s.register("users/updateUserSex", api::updateUserSex);
		s.register("users/updateUserAddress", api::updateUserAddress);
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

	/** Bill SMS / push setting: "1" push off, "2" weekly, "3" monthly. */
	Map<String, Object> updateUserSendType(Map<String, Object> req) {
		Map<String, Object> user = store.userById(StubServer.str(req, "userId"));
		if (user == null) {
			return StubServer.fail("0004", "用户不存在");
		}
		String sendType = StubServer.str(req, "sendType");
		if (!sendType.matches("[123]")) {
			return StubServer.fail("0005", "提醒方式不正确");
		}
		user.put("sendType", sendType);
		return StubServer.ok("设置成功");
	}

	/** Nick, sex, birthday and labels (a list, kept as its JSON text as login returns it). */
	Map<String, Object> updateUserInfo(Map<String, Object> req) throws Exception {
		Map<String, Object> user = store.userById(StubServer.str(req, "userId"));
		if (user == null) {
			return StubServer.fail("0004", "用户不存在");
		}
		String birthDay = StubServer.str(req, "userBirthDay");
		if (!birthDay.equals(user.get("userBirthDay"))) {
			user.put("birthDayEditNum", String.valueOf(Integer.parseInt(user.get("birthDayEditNum").toString()) + 1));
		}
		user.put("userNick", StubServer.str(req, "userNick"));
		user.put("userSex", StubServer.str(req, "userSex"));
		user.put("userBirthDay", birthDay);
		Object labels = req.get("userLabel");
		user.put("userLabel", StubServer.JSON.writeValueAsString(labels instanceof List ? labels : new ArrayList<Object>()));
		return StubServer.ok("保存成功");
	}

	/** The avatar as Base64 image data: served as files/face/<userId>.jpg, its URL answered as userFace. */
	Map<String, Object> updateUserFace(Map<String, Object> req) {
		Map<String, Object> user = store.userById(StubServer.str(req, "userId"));
		if (user == null) {
			return StubServer.fail("0004", "用户不存在");
		}
		byte[] image;
		try {
			image = Base64.getMimeDecoder().decode(StubServer.str(req, "userFace"));
		} catch (IllegalArgumentException e) {
			image = new byte[0];
		}
		if (image.length == 0) {
			return StubServer.fail("0006", "头像数据为空");
		}
		String name = "face/" + user.get("userId") + ".jpg";
		store.files.put(name, image);
		user.put("userFace", store.fileUrl(name));
		Map<String, Object> res = StubServer.ok("头像上传成功");
		res.put("userFace", user.get("userFace"));
		return res;
	}

	Map<String, Object> updateUserNick(Map<String, Object> req) {
		return updateField(req, "userNick", "昵称不能为空", "昵称修改成功");
	}

	Map<String, Object> updateUserSex(Map<String, Object> req) {
		if (!StubServer.str(req, "userSex").matches("[01]")) {
			return StubServer.fail("0005", "性别不正确");
		}
		return updateField(req, "userSex", "性别不能为空", "性别修改成功");
	}

	Map<String, Object> updateUserAddress(Map<String, Object> req) {
		Map<String, Object> res = updateField(req, "userAddress", "收货地址不能为空", "地址修改成功");
		if ("0000".equals(res.get("resCode"))) {
			store.userById(StubServer.str(req, "userId")).put("userName", StubServer.str(req, "userName"));
		}
		return res;
	}

	/** Sets one non-blank user field from the request of the same name. */
	private Map<String, Object> updateField(Map<String, Object> req, String key, String blankMsg, String okMsg) {
		Map<String, Object> user = store.userById(StubServer.str(req, "userId"));
		if (user == null) {
			return StubServer.fail("0004", "用户不存在");
		}
		String value = StubServer.str(req, key).trim();
		if (value.isEmpty()) {
			return StubServer.fail("0001", blankMsg);
		}
		user.put(key, value);
		return StubServer.ok(okMsg);
	}
}
