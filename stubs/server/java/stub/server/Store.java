// State of the stand-in backend (see StubServer), kept in memory for one server run and loaded
// from the seed files beside it (stubs/server/data/seed-<group>.json on the classpath):
// users keyed by phone number, the SMS texts the gateway would have sent, the points ledger,
// the client releases of the version check and the files served under files/.
//
// Values the app reads are kept as text, as the app casts them with (String).
// A group keeps state of its own with part(Type.class, Type::new) or on the user maps.
package stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public class Store {

	/** The URL the app reaches the server at, e.g. http://127.0.0.1:18089/hfyc/ */
	public final String baseUrl;

	/** Users by phone number (userMdn): the app's field names to text values. */
	public final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();

	/**
	 * What other groups add to the login answer, called as (user, answer) after AccountApi has
	 * put the user's fields, e.g. isNotSign (signed today) or haveNews (unread news).
	 */
	public final List<BiConsumer<Map<String, Object>, Map<String, Object>>> loginParts =
			new ArrayList<BiConsumer<Map<String, Object>, Map<String, Object>>>();

	/** Files served under files/<name>; names not here are read from the classpath /files/<name>. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	/** Client releases (seed-sys.json "releases"); clientInfo offers the newest published one. */
	public final List<Map<String, Object>> releases;

	private final Map<String, Object> newUser;
	private long nextUserId = 1000001;
	private final Map<String, List<String>> sms = new HashMap<String, List<String>>();
	private final Map<String, List<Map<String, Object>>> jifen = new HashMap<String, List<Map<String, Object>>>();
	private final Map<Class<?>, Object> parts = new HashMap<Class<?>, Object>();

	@SuppressWarnings("unchecked")
	Store(String baseUrl) throws IOException {
		this.baseUrl = baseUrl;
		Map<String, Object> account = seed("account");
		newUser = (Map<String, Object>) account.get("newUser");
		for (Map<String, Object> u : (List<Map<String, Object>>) account.get("users")) {
			List<Map<String, Object>> records = (List<Map<String, Object>>) u.remove("jifenRecords");
			users.put(u.get("userMdn").toString(), u);
			jifen.put(u.get("userId").toString(), records != null ? records : new ArrayList<Map<String, Object>>());
			nextUserId = Math.max(nextUserId, Long.parseLong(u.get("userId").toString()) + 1);
		}
		releases = (List<Map<String, Object>>) seed("sys").get("releases");
		for (Map<String, Object> r : releases) {
			int size = Integer.parseInt(r.get("fileBytes").toString());
			byte[] apk = new byte[size];
			for (int i = 0; i < size; i++) {
				apk[i] = (byte) (i % 251);
			}
			files.put(r.get("fileName").toString(), apk);
		}
	}

	/**
	 * The seed file of a group, /seed-<group>.json, parsed afresh (the caller may keep and change
	 * it); "{files}" in it stands for the URL of the served files. An empty map if there is none.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> seed(String group) throws IOException {
		InputStream in = Store.class.getResourceAsStream("/seed-" + group + ".json");
		if (in == null) {
			return new LinkedHashMap<String, Object>();
		}
		try {
			String text = new String(StubServer.readAll(in), "UTF-8").replace("{files}", baseUrl + "files");
			return StubServer.JSON.readValue(text, LinkedHashMap.class);
		} finally {
			in.close();
		}
	}

	/** The state object a group keeps for this run, made on first use. */
	@SuppressWarnings("unchecked")
	public synchronized <T> T part(Class<T> type, Supplier<T> make) {
		Object p = parts.get(type);
		if (p == null) {
			p = make.get();
			parts.put(type, p);
		}
		return (T) p;
	}

	// ---- users ----

	public Map<String, Object> user(String userMdn) {
		return users.get(userMdn);
	}

	public Map<String, Object> userById(String userId) {
		for (Map<String, Object> u : users.values()) {
			if (u.get("userId").equals(userId)) {
				return u;
			}
		}
		return null;
	}

	/** The user of this number, or a new one with the seed's newUser fields. */
	public Map<String, Object> findOrCreateUser(String userMdn) {
		Map<String, Object> u = users.get(userMdn);
		if (u == null) {
			u = new LinkedHashMap<String, Object>(newUser);
			String userId = String.valueOf(nextUserId++);
			u.put("userId", userId);
			u.put("userMdn", userMdn);
			u.put("createTime", now());
			u.put("registerRanking", String.valueOf(users.size() + 1));
			users.put(userMdn, u);
			jifen.put(userId, new ArrayList<Map<String, Object>>());
		}
		return u;
	}

	// ---- SMS gateway ----

	/** Records the text the SMS gateway would send to this number. */
	public synchronized void sendSms(String mdn, String text) {
		List<String> l = sms.get(mdn);
		if (l == null) {
			l = new ArrayList<String>();
			sms.put(mdn, l);
		}
		l.add(text);
	}

	/** The last text sent to this number, or null. */
	public synchronized String lastSms(String mdn) {
		List<String> l = sms.get(mdn);
		return l == null ? null : l.get(l.size() - 1);
	}

	/** Every text sent to this number, oldest first. */
	public synchronized List<String> smsTo(String mdn) {
		List<String> l = sms.get(mdn);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	// ---- points ledger ----

	/** The user's points: the sum of the records. */
	public int jifen(String userId) {
		int sum = 0;
		for (Map<String, Object> r : jifenRecords(userId)) {
			sum += Integer.parseInt(r.get("jifenAmount").toString());
		}
		return sum;
	}

	/**
	 * Adds (or, negative, takes) points as a record named paraName; refused (false, nothing
	 * recorded) when the points would go below zero.
	 */
	public boolean addJifen(String userId, int amount, String paraName) {
		if (jifen(userId) + amount < 0) {
			return false;
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("paraName", paraName);
		r.put("jifenAmount", String.valueOf(amount));
		r.put("createTime", now());
		jifenRecords(userId).add(0, r);
		return true;
	}

	/** The user's points records (paraName, jifenAmount, createTime), newest first. */
	public List<Map<String, Object>> jifenRecords(String userId) {
		List<Map<String, Object>> l = jifen.get(userId);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			jifen.put(userId, l);
		}
		return l;
	}

	// ---- client releases and files ----

	/** The newest published release. */
	public Map<String, Object> latestRelease() {
		Map<String, Object> latest = null;
		for (Map<String, Object> r : releases) {
			if (Boolean.TRUE.equals(r.get("published"))
					&& (latest == null || compareVersions(r.get("clientVersion").toString(),
							latest.get("clientVersion").toString()) > 0)) {
				latest = r;
			}
		}
		return latest;
	}

	/** Publishes a release of the seed (e.g. "2.1.0"), which the version check then offers. */
	public synchronized void publishRelease(String clientVersion) {
		for (Map<String, Object> r : releases) {
			if (r.get("clientVersion").equals(clientVersion)) {
				r.put("published", Boolean.TRUE);
				return;
			}
		}
		throw new IllegalArgumentException("no release " + clientVersion);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** The URL at which the app downloads a served file. */
	public String fileUrl(String name) {
		return baseUrl + "files/" + name;
	}

	/** A served file's bytes, or null. */
	public byte[] file(String name) throws IOException {
		byte[] data = files.get(name);
		if (data != null) {
			return data;
		}
		InputStream in = Store.class.getResourceAsStream("/files/" + name);
		if (in == null) {
			return null;
		}
		try {
			return StubServer.readAll(in);
		} finally {
			in.close();
		}
	}

	// ---- time, as the app shows it ----

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
