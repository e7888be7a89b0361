// Stand-in backend (see StubServer): the home endpoints, from seed-home.json and the state they keep —
// the user's flow and bill figures (user/userExtendInfoList) and plan usage
// (flowUsedDetail/packageUsedDetailList), the daily sign-in (iflowSign/signLog: points once a day on the
// shared ledger; the login answer's isNotSign tells whether the user signed today), the advert banners
// (advert/advertList) and the lotteries (rewardService/rewardPrizeInfoList, rewardService/rewardAdd:
// a draw costs the reward's needJifen from the ledger, a points prize adds its prizeJifen, each prize's
// stock goes down and the draw is kept as a reward record; a birthday draw, rewardType "0", becomes the
// user's rewardTime).
//
// Flow figures are in K, as every screen reads them: totalFlow is the month's total and remainingFlow
// the part used so far (the app's Cache.FLOW_RESIDUAL and Cache.FLOW_USED).
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomeApi {

	private final Store store;
	private final Map<String, Object> seed;
	/** Flow and bill figures by userId (made from the seed on first use): totalFlowK, usedFlowK, remainingFare, totalFare. */
	public final Map<String, Map<String, Object>> bills = new LinkedHashMap<String, Map<String, Object>>();
	/** The days (yyyy-MM-dd) each user signed in, by userId. */
	final Map<String, List<String>> signDays = new LinkedHashMap<String, List<String>>();
	/** The rewards of the seed with their prizes, whose prizeNum is the stock left. */
	public final List<Map<String, Object>> rewards;
	/** The draws recorded by rewardAdd, newest first. */
	public final List<Map<String, Object>> rewardRecords = new ArrayList<Map<String, Object>>();
	private long nextRecordId = 1;

	@SuppressWarnings("unchecked")
	private HomeApi(Store store) throws Exception {
		this.store = store;
		seed = store.seed("home");
		rewards = (List<Map<String, Object>>) seed.get("rewards");
	}

	public static void register(StubServer s) throws Exception {
		HomeApi api = s.store.part(HomeApi.class, () -> {
			try {
				return new HomeApi(s.store);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		s.register("user/userExtendInfoList", api::userExtendInfoList);
		s.register("flowUsedDetail/packageUsedDetailList", api::packageUsedDetailList);
		s.register("iflowSign/signLog", api::signLog);
		s.register("advert/advertList", api::advertList);
		s.register("rewardService/rewardPrizeInfoList", api::rewardPrizeInfoList);
		s.register("rewardService/rewardAdd", api::rewardAdd);
		s.store.loginParts.add((user, res) -> res.put("isNotSign",
				String.valueOf(api.signedToday(user.get("userId").toString()))));
	}

	// ---- flow and bill ----

	/** The user's figures: the seed's for the number, else the new user's. */
	@SuppressWarnings("unchecked")
	Map<String, Object> bill(Map<String, Object> user) {
		String userId = user.get("userId").toString();
		Map<String, Object> b = bills.get(userId);
		if (b == null) {
			Map<String, Object> seeded = (Map<String, Object>) ((Map<String, Object>) seed.get("bills"))
					.get(user.get("userMdn").toString());
			b = new LinkedHashMap<String, Object>(
					seeded != null ? seeded : (Map<String, Object>) seed.get("newUserBill"));
			bills.put(userId, b);
		}
		return b;
	}

	Map<String, Object> userExtendInfoList(Map<String, Object> req) {
		Map<String, Object> user = store.userById(StubServer.str(req, "userId"));
		if (user == null) {
			return StubServer.fail("0004", "用户不存在");
		}
		Map<String, Object> b = bill(user);
		Map<String, Object> res = StubServer.ok();
		res.put("totalFlow", b.get("totalFlowK").toString());
		res.put("remainingFlow", b.get("usedFlowK").toString());
		res.put("remainingFare", b.get("remainingFare").toString());
		res.put("totalFare", b.get("totalFare").toString());
		res.put("userJifenAmount", String.valueOf(store.jifen(user.get("userId").toString())));
		return res;
	}

	/** The plan's items of the seed, and its flow item from the user's flow figures (in M). */
	@SuppressWarnings("unchecked")
	Map<String, Object> packageUsedDetailList(Map<String, Object> req) {
		Map<String, Object> user = store.user(StubServer.str(req, "userMdn"));
		if (user == null) {
			return StubServer.fail("0004", "用户不存在");
		}
		Map<String, Object> b = bill(user);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> flow = new LinkedHashMap<String, Object>((Map<String, Object>) seed.get("flowPackage"));
		flow.put("disctAmount", megabytes(b.get("totalFlowK")));
		flow.put("disctDealedAmount", megabytes(b.get("usedFlowK")));
		list.add(flow);
		for (Map<String, Object> p : (List<Map<String, Object>>) seed.get("packages")) {
			list.add(new LinkedHashMap<String, Object>(p));
		}
		Map<String, Object> res = StubServer.ok();
		res.put("packageList", list);
		return res;
	}

	private static String megabytes(Object k) {
		return String.format(Locale.ROOT, "%.2f", Double.parseDouble(k.toString()) / 1024);
	}

	// ---- sign-in ----

	boolean signedToday(String userId) {
		List<String> days = signDays.get(userId);
		return days != null && days.contains(Store.today());
	}

	/** Signs the user in for today: the seed's points on the ledger; refused the second time a day. */
	Map<String, Object> signLog(Map<String, Object> req) {
		Map<String, Object> user = store.userById(StubServer.str(req, "userId"));
		if (user == null) {
			return StubServer.fail("0004", "用户不存在");
		}
		String userId = user.get("userId").toString();
		if (signedToday(userId)) {
			return StubServer.fail("0005", "您今天已经签到过了，明天再来吧");
		}
		List<String> days = signDays.get(userId);
		if (days == null) {
			days = new ArrayList<String>();
			signDays.put(userId, days);
		}
		days.add(Store.today());
		int points = Integer.parseInt(seed.get("signJifen").toString());
		store.addJifen(userId, points, "每日签到");
		Map<String, Object> res = StubServer.ok("签到成功");
		res.put("userJifenAmount", String.valueOf(store.jifen(userId)));
		res.put("signJifen", String.valueOf(points));
		res.put("signMsg", "签到成功，获得" + points + "积分，已累计签到" + days.size() + "天");
		res.put("signDraw", String.valueOf(reward("1") != null));
		return res;
	}

	// ---- adverts ----

	/** The seed's adverts in force (state "1"). */
	@SuppressWarnings("unchecked")
	Map<String, Object> advertList(Map<String, Object> req) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : (List<Map<String, Object>>) seed.get("adverts")) {
			if ("1".equals(a.get("state"))) {
				list.add(new LinkedHashMap<String, Object>(a));
			}
		}
		Map<String, Object> res = StubServer.ok();
		res.put("advertList", list);
		return res;
	}

	// ---- lotteries ----

	Map<String, Object> reward(String rewardType) {
		return StubServer.find(rewards, "rewardType", rewardType);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> prizes(Map<String, Object> reward) {
		return (List<Map<String, Object>>) reward.get("prizes");
	}

	/**
	 * The reward of the type and its prizes; the chances of prizes out of stock go to the no-prize
	 * entry (bizType "0"), so that the chances always add up to 10000.
	 */
	Map<String, Object> rewardPrizeInfoList(Map<String, Object> req) {
		Map<String, Object> reward = reward(StubServer.str(req, "rewardType"));
		if (reward == null) {
			return StubServer.fail("0006", "暂无抽奖活动");
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>(reward);
		info.remove("prizes");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int rest = 10000;
		Map<String, Object> none = null;
		for (Map<String, Object> p : prizes(reward)) {
			Map<String, Object> prize = new LinkedHashMap<String, Object>(p);
			if ("0".equals(p.get("bizType"))) {
				none = prize;
			} else if (Integer.parseInt(p.get("prizeNum").toString()) > 0) {
				rest -= Integer.parseInt(p.get("prizeProb").toString());
			}
			list.add(prize);
		}
		if (none != null) {
			none.put("prizeProb", String.valueOf(rest));
		}
		Map<String, Object> res = StubServer.ok();
		res.put("rewardInfo", info);
		res.put("prizeInfolist", list);
		return res;
	}

	/**
	 * Records a draw of the reward's prize: takes the reward's needJifen (refused without enough
	 * points), adds a points prize's prizeJifen and lowers the prize's stock.
	 */
	Map<String, Object> rewardAdd(Map<String, Object> req) {
		Map<String, Object> user = store.userById(StubServer.str(req, "userId"));
		if (user == null) {
			return StubServer.fail("0004", "用户不存在");
		}
		Map<String, Object> reward = StubServer.find(rewards, "rewardId", StubServer.str(req, "rewardId"));
		Map<String, Object> prize = reward == null ? null
				: StubServer.find(prizes(reward), "prizeId", StubServer.str(req, "prizeId"));
		if (prize == null) {
			return StubServer.fail("0006", "奖品不存在");
		}
		int stock = Integer.parseInt(prize.get("prizeNum").toString());
		if (stock <= 0) {
			return StubServer.fail("0008", "奖品已被抽完");
		}
		String userId = user.get("userId").toString();
		int cost = Integer.parseInt(reward.get("needJifen").toString());
		if (cost > 0 && !store.addJifen(userId, -cost, "抽奖消耗")) {
			return StubServer.fail("0007", "积分不足，无法抽奖");
		}
		prize.put("prizeNum", String.valueOf(stock - 1));
		int won = Integer.parseInt(prize.get("prizeJifen").toString());
		if (won > 0) {
			store.addJifen(userId, won, "抽奖奖励");
		}
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		record.put("rewardRecordId", String.valueOf(nextRecordId++));
		record.put("rewardId", reward.get("rewardId"));
		record.put("rewardType", reward.get("rewardType"));
		record.put("prizeId", prize.get("prizeId"));
		record.put("prizeName", prize.get("prizeName"));
		record.put("bizId", prize.get("bizId"));
		record.put("bizType", prize.get("bizType"));
		record.put("userId", userId);
		record.put("userMdn", user.get("userMdn"));
		record.put("state", StubServer.str(req, "state"));
		record.put("rewardResultDes", StubServer.str(req, "rewardResultDes"));
		record.put("useJifen", String.valueOf(cost));
		record.put("rewardJifen", String.valueOf(won));
		record.put("createTime", Store.now());
		rewardRecords.add(0, record);
		if ("0".equals(reward.get("rewardType"))) {
			user.put("rewardTime", record.get("createTime"));
		}
		Map<String, Object> res = StubServer.ok("领取成功");
		res.put("userJifenAmount", String.valueOf(store.jifen(userId)));
		return res;
	}
}
