// Stand-in backend (see StubServer): the system endpoints — the client's version check
// (clientservice/clientInfo) and the SMS gateway (messageSend/messageService), which is a device:
// the text it would send is recorded in the Store per receiving number (Store.lastSms).
package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SysApi {

	private final Store store;
	private final Map<String, Object> seed;

	private SysApi(Store store) throws Exception {
		this.store = store;
		seed = store.seed("sys");
	}

	public static void register(StubServer s) throws Exception {
		SysApi api = new SysApi(s.store);
		s.register("clientservice/clientInfo", api::clientInfo);
		s.register("messageSend/messageService", api::messageService);
	}

	/** The newest published client, the texts the app uses, the hot offer and the flow classes. */
	@SuppressWarnings("unchecked")
	Map<String, Object> clientInfo(Map<String, Object> req) throws Exception {
		Map<String, Object> release = store.latestRelease();
		String fileName = release.get("fileName").toString();
		Map<String, Object> res = StubServer.ok();
		res.put("clientVersion", release.get("clientVersion"));
		res.put("clientDownloadUrl", store.fileUrl(fileName));
		res.put("clientSize", String.format(Locale.ROOT, "%.2f", store.file(fileName).length / 1048576.0));
		res.put("clientUpdateDes", release.get("clientUpdateDes"));
		res.put("mustUpdate", release.get("mustUpdate"));
		res.put("shareText", seed.get("shareText"));
		res.put("smsText", seed.get("smsText"));
		res.put("welcomeImageUrl", seed.get("welcomeImageUrl"));
		res.put("flowInfo", new LinkedHashMap<String, Object>((Map<String, Object>) seed.get("hotFlow")));
		List<Map<String, Object>> classes = (List<Map<String, Object>>) seed.get("flowClasses");
		res.put("flowClassListNew", new ArrayList<Map<String, Object>>(classes));
		res.put("flowClassList", new ArrayList<Map<String, Object>>(classes));
		return res;
	}

	Map<String, Object> messageService(Map<String, Object> req) {
		String mdn = StubServer.str(req, "receiveMobile");
		String text = StubServer.str(req, "smsContent");
		if (mdn.isEmpty() || text.isEmpty()) {
			return StubServer.fail("0003", "短信发送失败：号码或内容为空");
		}
		store.sendSms(mdn, text);
		return StubServer.ok("短信发送成功");
	}
}
