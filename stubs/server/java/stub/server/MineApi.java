// Stand-in backend (see StubServer): the mine tab's endpoints — flow used by month and per ordered
// package (flowUsedInfo, flowUsedDetail), the user's news with their read state (news/...), the share
// texts with their counts and the users' share records (shareRecode/...), and feedback. The state is
// loaded from seed-mine.json (usage and news keyed by phone number) and changed by the calls; login's
// haveNews comes from here through Store.loginParts.
package stub.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MineApi {

	/** News states as the app reads them: 0 unread, 1 read, 2 deleted. */
	static final String UNREAD = "0", READ = "1", DELETED = "2";

	private final Store store;
	/** Flow used per month in KB, oldest first, ending with the current month; by phone number. */
	private final Map<String, List<String>> monthlyKB = new LinkedHashMap<String, List<String>>();
	/** Ordered packages with their total and used flow in KB, by phone number. */
	private final Map<String, List<Map<String, Object>>> packages = new LinkedHashMap<String, List<Map<String, Object>>>();
	/** News by phone number, newest first. */
	private final Map<String, List<Map<String, Object>>> news = new LinkedHashMap<String, List<Map<String, Object>>>();
	/** Share texts (shareId, shareContent, imgUrl, clicks, state). */
	private final List<Map<String, Object>> shares;
	/** What users shared (shareRecordAdd), oldest first. */
	public final List<Map<String, Object>> shareRecords = new ArrayList<Map<String, Object>>();
	/** Feedback received (userId, feedBackContent, createTime), oldest first. */
	public final List<Map<String, Object>> feedbacks = new ArrayList<Map<String, Object>>();

	@SuppressWarnings("unchecked")
	private MineApi(Store store) throws Exception {
		this.store = store;
		Map<String, Object> seed = store.seed("mine");
		Map<String, Map<String, Object>> usage = (Map<String, Map<String, Object>>) seed.get("flowUsage");
		for (Map.Entry<String, Map<String, Object>> e : usage.entrySet()) {
			monthlyKB.put(e.getKey(), (List<String>) e.getValue().get("monthlyKB"));
			packages.put(e.getKey(), (List<Map<String, Object>>) e.getValue().get("packages"));
		}
		news.putAll((Map<String, List<Map<String, Object>>>) seed.get("news"));
		shares = (List<Map<String, Object>>) seed.get("shares");
	}

	public static void register(StubServer s) throws Exception {
		MineApi api = new MineApi(s.store);
		s.store.part(MineApi.class, () -> api);
		s.register("flowUsedInfo/flowUsedInfoService", api::flowUsedInfo);
		s.register("flowUsedDetail/flowUsedDetailService", api::flowUsedDetail);
		s.register("news/newsListService", api::newsList);
		s.register("news/newsService", api::newsService);
		s.register("news/updateNews", api::updateNews);
		s.register("shareRecode/shareInfoList", api::shareInfoList);
		s.register("shareRecode/shareRecordAdd", api::shareRecordAdd);
		s.register("shareRecode/shareInfoUpdata", api::shareInfoUpdata);
		s.register("feedback/feedBackService", api::feedBack);
		s.store.loginParts.add((user, res) -> res.put("haveNews", String.valueOf(api.hasUnread(mdn(user)))));
	}

	private static String mdn(Map<String, Object> user) {
		return user == null ? "" : user.get("userMdn").toString();
	}

	/** The months of the user's usage: trafficMonth (month number) and trafficCountNum (KB), oldest first. */
	Map<String, Object> flowUsedInfo(Map<String, Object> req) {
		List<String> kb = monthlyKB.get(mdn(store.userById(StubServer.str(req, "userId"))));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (kb != null) {
			Calendar month = Calendar.getInstance();
			month.add(Calendar.MONTH, -(kb.size() - 1));
			for (String v : kb) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("trafficMonth", String.valueOf(month.get(Calendar.MONTH) + 1));
				m.put("trafficCountNum", v);
				list.add(m);
				month.add(Calendar.MONTH, 1);
			}
		}
		Map<String, Object> res = StubServer.ok();
		res.put("trafficList", list);
		return res;
	}

	/** The user's ordered packages: offerName, accumulatorName, disctAmount and disctDealedAmount (KB). */
	Map<String, Object> flowUsedDetail(Map<String, Object> req) {
		List<Map<String, Object>> list = packages.get(StubServer.str(req, "userMdn"));
		Map<String, Object> res = StubServer.ok();
		res.put("flowList", list == null ? new ArrayList<Map<String, Object>>() : new ArrayList<Map<String, Object>>(list));
		return res;
	}

	/** The user's news that aren't deleted, newest first; none for an unknown user. */
	Map<String, Object> newsList(Map<String, Object> req) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : newsOf(mdn(store.userById(StubServer.str(req, "userId"))))) {
			if (!DELETED.equals(n.get("newsState"))) {
				list.add(new LinkedHashMap<String, Object>(n));
			}
		}
		Map<String, Object> res = StubServer.ok();
		res.put("newsList", list);
		return res;
	}

	/** Whether the user has unread news (haveNews "true"/"false"), as login tells it. */
	Map<String, Object> newsService(Map<String, Object> req) {
		Map<String, Object> res = StubServer.ok();
		res.put("haveNews", String.valueOf(hasUnread(mdn(store.userById(StubServer.str(req, "userId"))))));
		return res;
	}

	/** Sets a news item's state: "1" read, "2" deleted (a deleted item stays deleted). */
	Map<String, Object> updateNews(Map<String, Object> req) {
		String state = StubServer.str(req, "newsState");
		if (!READ.equals(state) && !DELETED.equals(state)) {
			return StubServer.fail("0002", "消息状态错误");
		}
		for (List<Map<String, Object>> l : news.values()) {
			for (Map<String, Object> n : l) {
				if (n.get("newsId").equals(StubServer.str(req, "newsId")) && !DELETED.equals(n.get("newsState"))) {
					n.put("newsState", state);
					return StubServer.ok();
				}
			}
		}
		return StubServer.fail("0001", "消息不存在");
	}

	/** The share texts in the asked state, with their counts. */
	Map<String, Object> shareInfoList(Map<String, Object> req) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : shares) {
			if (s.get("state").equals(StubServer.str(req, "state"))) {
				list.add(new LinkedHashMap<String, Object>(s));
			}
		}
		Map<String, Object> res = StubServer.ok();
		res.put("shareInfoList", list);
		return res;
	}

	/** Records what a user shared. */
	Map<String, Object> shareRecordAdd(Map<String, Object> req) {
		if (store.userById(StubServer.str(req, "userId")) == null) {
			return StubServer.fail("0001", "用户不存在");
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String k : new String[] {"userId", "userMdn", "shareType", "shareContent"}) {
			r.put(k, StubServer.str(req, k));
		}
		r.put("createTime", Store.now());
		shareRecords.add(r);
		return StubServer.ok("分享成功");
	}

	/** Counts one more share of a share text. */
	Map<String, Object> shareInfoUpdata(Map<String, Object> req) {
		for (Map<String, Object> s : shares) {
			if (s.get("shareId").equals(StubServer.str(req, "shareId"))) {
				s.put("clicks", String.valueOf(Integer.parseInt(s.get("clicks").toString()) + 1));
				Map<String, Object> res = StubServer.ok();
				res.put("clicks", s.get("clicks"));
				return res;
			}
		}
		return StubServer.fail("0001", "分享内容不存在");
	}

	/** Stores a user's feedback text. */
	Map<String, Object> feedBack(Map<String, Object> req) {
		String content = StubServer.str(req, "feedBackContent");
		if (content.trim().isEmpty()) {
			return StubServer.fail("0001", "反馈内容不能为空");
		}
		if (store.userById(StubServer.str(req, "userId")) == null) {
			return StubServer.fail("0002", "用户不存在");
		}
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("userId", StubServer.str(req, "userId"));
		f.put("feedBackContent", content);
		f.put("createTime", Store.now());
		feedbacks.add(f);
		return StubServer.ok("反馈成功");
	}

	private List<Map<String, Object>> newsOf(String mdn) {
		List<Map<String, Object>> l = news.get(mdn);
		return l == null ? new ArrayList<Map<String, Object>>() : l;
	}

	boolean hasUnread(String mdn) {
		for (Map<String, Object> n : newsOf(mdn)) {
			if (UNREAD.equals(n.get("newsState"))) {
				return true;
			}
		}
		return false;
	}
}
