// Stand-in backend (see StubServer): the flow market — the packages of seed-flow.json ("flowPackages",
// each merged over "defaults"), listed in groups by subType (flowPackage/flowPackageSubList: "1" 3G,
// "2" 4G, other values the flow classes of SysApi's clientInfo) or page by page by flowPageageType
// (flowPackage/flowPackageList: "1" directional, "2" province, "3" country, which are also the ones
// exchangeable for points), one package's details, and the orders per phone number: a 3G or 4G order
// (flowType "1" or not) adds one, users/userQueryService lists them, a cancel takes one away.
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FlowApi {

	/** The orders of this run by the phone number they were made for, oldest first. */
	static class Orders extends LinkedHashMap<String, List<Map<String, Object>>> {
		private static final long serialVersionUID = 1L;

		List<Map<String, Object>> of(String mdn) {
			List<Map<String, Object>> l = get(mdn);
			if (l == null) {
				l = new ArrayList<Map<String, Object>>();
				put(mdn, l);
			}
			return l;
		}
	}

	private final Store store;
	private final List<Map<String, Object>> packages = new ArrayList<Map<String, Object>>();

	@SuppressWarnings("unchecked")
	private FlowApi(Store store) throws Exception {
		this.store = store;
		Map<String, Object> seed = store.seed("flow");
		Map<String, Object> defaults = (Map<String, Object>) seed.get("defaults");
		for (Map<String, Object> p : (List<Map<String, Object>>) seed.get("flowPackages")) {
			Map<String, Object> pkg = new LinkedHashMap<String, Object>(defaults);
			pkg.putAll(p);
			packages.add(pkg);
		}
	}

	public static void register(StubServer s) throws Exception {
		FlowApi api = new FlowApi(s.store);
		s.register("flowPackage/flowPackageSubList", api::subList);
		s.register("flowPackage/flowPackageList", api::pageList);
		s.register("flowPackage/flowPackageDetailInfo", api::detailInfo);
		s.register("iflowOrder/iflowOrderService", req -> api.order(req, false));
		s.register("orderIflowFour/orderIflowFourService", req -> api.order(req, true));
		s.register("users/userQueryService", api::userQuery);
		s.register("iflowOrder/iflowOrderCancelService", req -> api.cancel(req, "3G"));
		s.register("orderIflowFour/orderCancelIflowFourService", req -> api.cancel(req, "4G"));
	}

	private Orders orders() {
		return store.part(Orders.class, Orders::new);
	}

	Map<String, Object> find(String id) {
		return StubServer.find(packages, "flowPageageId", id);
	}

	/** The packages of a subType in groups named by paraName: [{paraName, flowPageageSubList}]. */
	Map<String, Object> subList(Map<String, Object> req) {
		String type = StubServer.str(req, "flowPageageType");
		Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> p : packages) {
			if (type.equals(p.get("subType"))) {
				String name = p.get("paraName").toString();
				if (!groups.containsKey(name)) {
					groups.put(name, new ArrayList<Map<String, Object>>());
				}
				groups.get(name).add(new LinkedHashMap<String, Object>(p));
			}
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, Object>>> g : groups.entrySet()) {
			Map<String, Object> group = new LinkedHashMap<String, Object>();
			group.put("paraName", g.getKey());
			group.put("flowPageageSubList", g.getValue());
			list.add(group);
		}
		Map<String, Object> res = StubServer.ok();
		res.put("flowPackageList", list);
		return res;
	}

	/** Page pageNumber (from 1) of pageSize packages of a flowPageageType. */
	Map<String, Object> pageList(Map<String, Object> req) {
		String type = StubServer.str(req, "flowPageageType");
		int page = Integer.parseInt(StubServer.str(req, "pageNumber"));
		int size = Integer.parseInt(StubServer.str(req, "pageSize"));
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : packages) {
			if (type.equals(p.get("flowPageageType"))) {
				all.add(p);
			}
		}
		Map<String, Object> res = StubServer.ok();
		res.put("flowPackageList", StubServer.page(all, page, size));
		res.put("totalCount", String.valueOf(all.size()));
		return res;
	}

	Map<String, Object> detailInfo(Map<String, Object> req) {
		Map<String, Object> p = find(StubServer.str(req, "flowPageageId"));
		if (p == null) {
			return StubServer.fail("0005", "该流量包不存在或已下架");
		}
		Map<String, Object> res = StubServer.ok();
		res.put("flowPackageDetailInfo", new LinkedHashMap<String, Object>(p));
		return res;
	}

	/**
	 * Orders a package for orderMobileMdn: 3G packages (flowType "1") here, the others through the 4G
	 * service, which also names the package's offer (extProdOfferId) and sub type (flowPageageType).
	 * A number holds a package once.
	 */
	Map<String, Object> order(Map<String, Object> req, boolean fourG) {
		if (store.userById(StubServer.str(req, "userId")) == null) {
			return StubServer.fail("0004", "用户不存在，请先登录");
		}
		String mdn = StubServer.str(req, "orderMobileMdn");
		if (mdn.isEmpty()) {
			return StubServer.fail("0001", "手机号码不能为空");
		}
		Map<String, Object> p = find(StubServer.str(req, "flowPageageId"));
		if (p == null) {
			return StubServer.fail("0005", "该流量包不存在或已下架");
		}
		if (fourG == "1".equals(p.get("flowType"))) {
			return StubServer.fail("0006", fourG ? "该流量包不是4G流量包" : "该流量包不是3G流量包");
		}
		if (fourG && (!StubServer.str(req, "extProdOfferId").equals(p.get("itFlowPackageId"))
				|| !StubServer.str(req, "flowPageageType").equals(p.get("flowPageageSubType")))) {
			return StubServer.fail("0008", "产品编码不符，订购失败");
		}
		for (Map<String, Object> o : orders().of(mdn)) {
			if (o.get("flowPageageId").equals(p.get("flowPageageId"))) {
				return StubServer.fail("0007", "号码" + mdn + "已订购［" + p.get("flowPageageName") + "］，请勿重复订购");
			}
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("flowPageageId", p.get("flowPageageId"));
		o.put("prodOfferName", p.get("flowPageageName"));
		o.put("startTime", Store.now());
		o.put("type", fourG ? "4G" : "3G");
		o.put("provinceCode", p.get("provinceCode"));
		o.put("blocCode", p.get("blocCode"));
		orders().of(mdn).add(o);
		return StubServer.ok("订购请求已受理");
	}

	/** The packages ordered for userMdn (packageList), oldest first. */
	Map<String, Object> userQuery(Map<String, Object> req) {
		String mdn = StubServer.str(req, "userMdn");
		if (mdn.isEmpty()) {
			return StubServer.fail("0001", "手机号码不能为空");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : orders().of(mdn)) {
			list.add(new LinkedHashMap<String, Object>(o));
		}
		Map<String, Object> res = StubServer.ok();
		res.put("packageList", list);
		return res;
	}

	/** Cancels userMdn's order of this type whose package has the provinceCode and blocCode. */
	Map<String, Object> cancel(Map<String, Object> req, String type) {
		if (store.userById(StubServer.str(req, "userId")) == null) {
			return StubServer.fail("0004", "用户不存在，请先登录");
		}
		List<Map<String, Object>> list = orders().of(StubServer.str(req, "userMdn"));
		for (Map<String, Object> o : list) {
			if (type.equals(o.get("type")) && o.get("provinceCode").equals(StubServer.str(req, "provinceCode"))
					&& o.get("blocCode").equals(StubServer.str(req, "blocCode"))) {
				list.remove(o);
				return StubServer.ok("退订请求已受理");
			}
		}
		return StubServer.fail("0009", "没有可退订的该业务");
	}
}
