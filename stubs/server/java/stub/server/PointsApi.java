// Stand-in backend (see StubServer): the points endpoints on the Store's points ledger — the
// user's points records page by page (iflowJifen/iflowJifenList), the rules texts
// (explain/ExplainInfo), exchanging points for a flow package (iflowOrder/iflowExchangeService;
// the exchangeable packages are FlowApi's, type 3 of seed-flow.json) and the points mall's goods
// (goodsService/goodsSubList) exchanged for flow or phone fee (flowExchangeService/...).
// An exchange takes the points of the package or goods as a ledger record; without enough points
// it is refused with a message and nothing is taken.
package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PointsApi {

	/** Goods types of the points mall: flow and phone fee. */
	static final String GOODS_FLOW = "001";
	static final String GOODS_FEE = "002";

	private final Store store;
	private final Map<String, Object> seed;

	private PointsApi(Store store) throws Exception {
		this.store = store;
		seed = store.seed("points");
	}

	public static void register(StubServer s) throws Exception {
		PointsApi api = new PointsApi(s.store);
		s.register("iflowJifen/iflowJifenList", api::jifenList);
		s.register("explain/ExplainInfo", api::explainInfo);
		s.register("iflowOrder/iflowExchangeService", api::exchangeFlowPackage);
		s.register("goodsService/goodsSubList", api::goodsSubList);
		s.register("flowExchangeService/flowExchange", req -> api.exchangeGoods(req, GOODS_FLOW));
		s.register("flowExchangeService/telephoneFeeExchange", req -> api.exchangeGoods(req, GOODS_FEE));
	}

	/** One page (pageNumber from 1, pageSize rows) of the user's records, newest first. */
	Map<String, Object> jifenList(Map<String, Object> req) {
		Map<String, Object> user = store.userById(StubServer.str(req, "userId"));
		if (user == null) {
			return StubServer.fail("0004", "用户不存在");
		}
		int page = Integer.parseInt(StubServer.str(req, "pageNumber"));
		int size = Integer.parseInt(StubServer.str(req, "pageSize"));
		List<Map<String, Object>> records = store.jifenRecords(user.get("userId").toString());
		Map<String, Object> res = StubServer.ok();
		res.put("userJifenList", StubServer.page(records, page, size));
		return res;
	}

	/** The rules text of a type: "001" exchange rules, "002" points rules (the app reads "titel"). */
	@SuppressWarnings("unchecked")
	Map<String, Object> explainInfo(Map<String, Object> req) {
		Map<String, Object> explain = ((Map<String, Map<String, Object>>) seed.get("explains"))
				.get(StubServer.str(req, "type"));
		if (explain == null) {
			return StubServer.fail("0005", "没有该说明");
		}
		Map<String, Object> res = StubServer.ok();
		res.put("titel", explain.get("titel"));
		res.put("content", explain.get("content"));
		return res;
	}

	/** Exchanges points for a package of FlowApi's exchangeable ones (type 3) for orderMobileMdn. */
	@SuppressWarnings("unchecked")
	Map<String, Object> exchangeFlowPackage(Map<String, Object> req) throws Exception {
		String userId = StubServer.str(req, "userId");
		if (store.userById(userId) == null) {
			return StubServer.fail("0004", "用户不存在");
		}
		String id = StubServer.str(req, "flowPageageId");
		Map<String, Object> pkg = null;
		for (Map<String, Object> p : (List<Map<String, Object>>) store.seed("flow").get("flowPackages")) {
			if (id.equals(String.valueOf(p.get("flowPageageId"))) && "3".equals(String.valueOf(p.get("flowPageageType")))) {
				pkg = p;
			}
		}
		if (pkg == null) {
			return StubServer.fail("0006", "该流量包不能兑换");
		}
		int points = Integer.parseInt(pkg.get("flowPageagePoints").toString());
		if (!store.addJifen(userId, -points, "兑换" + pkg.get("flowPageageName"))) {
			return StubServer.fail("0007", "您的积分不足，兑换需要" + points + "积分");
		}
		return StubServer.ok("兑换成功，流量将充值到" + StubServer.str(req, "orderMobileMdn"));
	}

	/** The mall's goods by type group; goodsType "0" lists every group. */
	@SuppressWarnings("unchecked")
	Map<String, Object> goodsSubList(Map<String, Object> req) {
		String type = StubServer.str(req, "goodsType");
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : (List<Map<String, Object>>) seed.get("goodsGroups")) {
			if ("0".equals(type) || type.equals(g.get("goodsType"))) {
				groups.add(g);
			}
		}
		Map<String, Object> res = StubServer.ok();
		res.put("goodsSubList", groups);
		return res;
	}

	/** Exchanges a goods item of the endpoint's type for the user's points. */
	@SuppressWarnings("unchecked")
	Map<String, Object> exchangeGoods(Map<String, Object> req, String goodsType) {
		String userId = StubServer.str(req, "userId");
		if (store.userById(userId) == null) {
			return StubServer.fail("0004", "用户不存在");
		}
		String id = StubServer.str(req, "goodsId");
		for (Map<String, Object> g : (List<Map<String, Object>>) seed.get("goodsGroups")) {
			for (Map<String, Object> goods : (List<Map<String, Object>>) g.get("goodsList")) {
				if (id.equals(goods.get("goodsId")) && goodsType.equals(goods.get("goodsType"))) {
					int points = Integer.parseInt(goods.get("goodsPoints").toString());
					if (!store.addJifen(userId, -points, "兑换" + goods.get("goodsName"))) {
						return StubServer.fail("0007", "您的积分不足，兑换需要" + points + "积分");
					}
					return StubServer.ok("兑换成功，将充值到" + StubServer.str(req, "userMdn"));
				}
			}
		}
		return StubServer.fail("0006", "没有该商品");
	}
}
