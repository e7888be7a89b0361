// Stand-in for the app's backend (which can't be had): one HTTP server on the loopback address and
// the port of server.url in config.properties, answering the endpoints that the app's client/
// classes name from the state of a Store, and serving files under <context>files/<name>.
//
// An endpoint is a path below the context, e.g. "iflow/login", mapped to a Handler: the app POSTs
// a JSON body (one call posts an empty body, read as an empty map) and reads a JSON map with
// resCode ("0000" on success) and resMsg. Endpoint groups are classes of this package with
// `static void register(StubServer s)`, listed by name in GROUPS.
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

	/** One endpoint: the request's JSON map in, the answer's JSON map out. */
	public interface Handler {
		Map<String, Object> handle(Map<String, Object> request) throws Exception;
	}

	/**
	 * Endpoint groups: classes of this package, each with static void register(StubServer).
	 * A new group is one name here; a name whose class isn't written yet is skipped.
	 */
	static final String[] GROUPS = {"SysApi", "AccountApi", "HomeApi", "FlowApi", "PointsApi", "AppsApi", "MineApi"};

	static final ObjectMapper JSON = new ObjectMapper();

	/** The server's URL as the app's settings name it, e.g. http://127.0.0.1:18089/hfyc/ */
	public final String baseUrl;

	public final Store store;

	private final String contextPath;
	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

	private StubServer(String baseUrl) throws IOException {
		this.baseUrl = baseUrl;
		URI uri = URI.create(baseUrl);
		contextPath = uri.getPath();
		store = new Store(baseUrl);
		for (String group : GROUPS) {
			Class<?> c;
			try {
				c = Class.forName(StubServer.class.getPackage().getName() + "." + group);
			} catch (ClassNotFoundException e) {
				continue;
			}
			try {
				c.getMethod("register", StubServer.class).invoke(null, this);
			} catch (Exception e) {
				throw new IllegalStateException("group " + group + " failed to register", e);
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), uri.getPort()), 0);
		http.createContext(contextPath, this::serve);
		http.setExecutor(executor);
	}

	/** Starts the server at the server.url of the classpath resource /config.properties. */
	public static StubServer start() throws IOException {
		Properties p = new Properties();
		InputStream in = StubServer.class.getResourceAsStream("/config.properties");
		try {
			p.load(in);
		} finally {
			in.close();
		}
		StubServer s = new StubServer(p.getProperty("server.url"));
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Maps an endpoint path below the context (e.g. "iflow/login") to its handler. */
	public void register(String path, Handler h) {
		handlers.put(path, h);
	}

	// ---- helpers for handlers ----

	/** A success answer, to which the handler adds the keys its caller reads. */
	public static Map<String, Object> ok() {
		return ok("成功");
	}

	public static Map<String, Object> ok(String msg) {
		return answer("0000", msg);
	}

	/** A refusal: a code other than "0000" and the message the app shows. */
	public static Map<String, Object> fail(String code, String msg) {
		return answer(code, msg);
	}

	private static Map<String, Object> answer(String code, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("resCode", code);
		m.put("resMsg", msg);
		return m;
	}

	/** A request value as text, "" when absent. */
	public static String str(Map<String, Object> request, String key) {
		Object v = request.get(key);
		return v == null ? "" : v.toString();
	}

	/** The first row whose key holds this value, or null. */
	public static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
		for (Map<String, Object> row : rows) {
			if (value.equals(row.get(key))) {
				return row;
			}
		}
		return null;
	}

	/** Page page (from 1) of size rows; an empty list before the first or past the last. */
	public static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.min(all.size(), Math.max(0, (page - 1) * size));
		return new ArrayList<T>(all.subList(from, Math.max(from, Math.min(all.size(), page * size))));
	}

	// ---- HTTP ----

	@SuppressWarnings("unchecked")
	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(contextPath.length());
			if (path.startsWith("files/")) {
				serveFile(ex, path.substring("files/".length()));
				return;
			}
			Handler h = handlers.get(path);
			if (h == null) {
				send(ex, 404, "text/plain; charset=UTF-8", ("no endpoint " + path).getBytes("UTF-8"));
				return;
			}
			String body = new String(readAll(ex.getRequestBody()), "UTF-8");
			Map<String, Object> request = body.trim().isEmpty() ? new HashMap<String, Object>()
					: JSON.readValue(body, Map.class);
			Map<String, Object> answer;
			synchronized (store) {
				answer = h.handle(request);
			}
			send(ex, 200, "application/json; charset=UTF-8", JSON.writeValueAsBytes(answer));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	/** GET or HEAD of a file, whole or the byte range that a Range header asks for. */
	private void serveFile(HttpExchange ex, String name) throws IOException {
		byte[] data = store.file(name);
		if (data == null) {
			send(ex, 404, "text/plain; charset=UTF-8", ("no file " + name).getBytes("UTF-8"));
			return;
		}
		int from = 0;
		int to = data.length - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring("bytes=".length()).split("-", 2);
			from = Integer.parseInt(r[0].trim());
			if (r.length > 1 && !r[1].trim().isEmpty()) {
				to = Math.min(to, Integer.parseInt(r[1].trim()));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		ex.getResponseHeaders().set("Content-Type", contentType(name));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		int length = to - from + 1;
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, length == 0 ? -1 : length);
		try {
			OutputStream out = ex.getResponseBody();
			out.write(data, from, length);
			out.close();
		} catch (IOException e) {
			// the app read only the headers (a length check) and hung up
		}
	}

	private static String contentType(String name) {
		if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".jpg")) {
			return "image/jpeg";
		} else if (name.endsWith(".html")) {
			return "text/html; charset=UTF-8";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	/** Runs the server standalone until the process is ended. */
	public static void main(String[] args) throws IOException {
		StubServer s = start();
		System.out.println("stand-in server at " + s.baseUrl);
	}
}
