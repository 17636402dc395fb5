package chjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * The replacement for the app's backend (constant/MyURL.java), which cannot be had here: a small working
 * server on the JDK's com.sun.net.httpserver, its data in memory, seeded at start from seed.json beside this
 * file. It keeps users and sessions, pages lists, filters them, stores what the app sends and serves the h5
 * pages as plain HTML and the pictures as placeholder images. The endpoints of each area are in the classes
 * that register() them below. Start it alone: see the README.
 */
public class Server {
	/** The app's R.string.session_invalid: the app compares the msg of an unknown session with it. */
	public static final String SESSION_INVALID = "登录已失效，请重新登录";
	public static final String SEED = "stubs/server/chjserver/seed.json";

	/** A request: its path (no leading slash), its query, form and multipart fields, and its files. */
	public static class Req {
		public String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		public String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		public int getInt(String key, int def) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	/** An endpoint: answers a JSONObject, or a String of HTML. */
	public interface Handler {
		Object handle(Req req) throws Exception;
	}

	final Map<String, Handler> routes = new HashMap<String, Handler>();
	final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
	final Map<String, String> pages = new HashMap<String, String>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** session id → the user record */
	final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	/** The phones' inboxes: the last SMS code sent to each number. */
	public final Map<String, String> inbox = new HashMap<String, String>();
	private HttpServer http;
	private int nextId = 1000;

	public Server(String seedPath) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String key = it.next();
			if (seed.get(key) instanceof JSONObject) { // h5 pages of an area
				JSONObject p = seed.getJSONObject(key);
				for (Iterator<String> pi = p.keys(); pi.hasNext();) {
					String name = pi.next();
					pages.put(name, p.getString(name));
				}
			} else {
				tables.put(key, seed.getJSONArray(key));
			}
		}
		Account.register(this);
		Home.register(this);
		MyCentre.register(this);
		Policy.register(this);
		Agencies.register(this);
		Events.register(this);
		Equipment.register(this);
		Finance.register(this);
	}

	public static void main(String[] args) throws Exception {
		Server s = new Server(args.length > 1 ? args[1] : SEED);
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("listening on http://127.0.0.1:" + s.port() + "/");
	}

	public synchronized Server start(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return this;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Sets the endpoint of a path; answers the one it replaces. */
	public Handler on(String path, Handler h) {
		return routes.put(path, h);
	}

	// ---------- data ----------

	public synchronized List<JSONObject> table(String name) {
		JSONArray a = tables.get(name);
		if (a == null) {
			tables.put(name, a = new JSONArray());
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.optJSONObject(i));
		}
		return list;
	}

	public synchronized JSONObject find(String table, String key, String value) {
		for (JSONObject o : table(table)) {
			if (o.optString(key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	/** Adds a record with a new id and returns it. */
	public synchronized JSONObject insert(String table, JSONObject o) throws Exception {
		o.put("id", String.valueOf(nextId++));
		table(table);
		tables.get(table).put(o);
		return o;
	}

	public synchronized boolean delete(String table, String id) {
		JSONArray a = tables.get(table);
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optJSONObject(i).optString("id").equals(id)) {
				a.remove(i);
				return true;
			}
		}
		return false;
	}

	/** A record made of the request's fields, with the given keys only. */
	public static JSONObject fields(Req req, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, req.get(k));
		}
		return o;
	}

	/** Keeps an uploaded picture and gives the path it is served at. */
	public synchronized String keepImage(byte[] data) {
		String path = "upload/" + UUID.randomUUID() + ".png";
		images.put(path, data);
		return path;
	}

	// ---------- answers ----------

	public static JSONObject status(boolean ok, String msg) throws Exception {
		return new JSONObject().put("status", ok).put("msg", msg);
	}

	/** The user of the request's session_id, or null when the session is unknown. */
	public synchronized JSONObject user(Req req) {
		return sessions.get(req.get("session_id"));
	}

	public static JSONObject invalid() throws Exception {
		return status(false, SESSION_INVALID);
	}

	public synchronized String newSession(JSONObject user) {
		String id = UUID.randomUUID().toString();
		sessions.put(id, user);
		return id;
	}

	public synchronized void endSession(String id) {
		sessions.remove(id);
	}

	/** Page pageNumber (from 1) of pageSize items under arrayKey, with pageCount. */
	public static JSONObject page(Req req, List<JSONObject> items, String arrayKey) throws Exception {
		int size = Math.max(1, req.getInt("pageSize", 10));
		int number = Math.max(1, req.getInt("pageNumber", 1));
		JSONArray a = new JSONArray();
		for (int i = (number - 1) * size; i < items.size() && i < number * size; i++) {
			a.put(items.get(i));
		}
		return new JSONObject().put("status", true).put(arrayKey, a)
				.put("pageCount", (items.size() + size - 1) / size);
	}

	/** The items whose key holds the value; an empty value keeps them all. */
	public static List<JSONObject> where(List<JSONObject> items, String key, String value) {
		if (value == null || value.length() == 0) {
			return items;
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : items) {
			if (o.optString(key).equals(value)) {
				out.add(o);
			}
		}
		return out;
	}

	public static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}

	// ---------- HTTP ----------

	private void serve(HttpExchange ex) {
		try {
			Req req = new Req();
			String raw = ex.getRequestURI().getRawPath();
			// a path written with a double slash (HEAD_URL + "/api/...") is the same path, as on most servers
			req.path = URLDecoder.decode(raw.replaceFirst("^/+", ""), "UTF-8");
			parseForm(ex.getRequestURI().getRawQuery(), req);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replaceAll(";.*", ""), req);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), req);
			}
			Object answer;
			Handler h = routes.get(req.path);
			if (h != null) {
				answer = h.handle(req);
			} else if (images.containsKey(req.path)) {
				answer = images.get(req.path);
			} else if (req.path.matches(".*\\.(png|jpg|jpeg|gif)")) {
				answer = Placeholder.png(req.path);
			} else if (req.path.startsWith("h5/")) {
				answer = page(req);
			} else {
				answer = null;
			}
			if (answer == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (answer instanceof byte[]) {
				send(ex, 200, "image/png", (byte[]) answer);
			} else if (answer instanceof String) {
				send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	/**
	 * An h5 page: h5/X/detail?id=N is the record N of the table that pages maps X to (e.g. "common/policy":
	 * "@policys"), shown by its title or name and its content or memo; any other h5 path is the page of that
	 * path in pages, without h5/ and a last /detail.
	 */
	private synchronized String page(Req req) {
		String key = req.path.substring(3).replaceAll("/detail$", "");
		String p = pages.get(key);
		if (p == null) {
			return null;
		}
		if (!p.startsWith("@")) {
			return html(key, p);
		}
		JSONObject o = find(p.substring(1), "id", req.get("id"));
		if (o == null) {
			return null;
		}
		String title = o.has("title") ? o.optString("title") : o.optString("name");
		return html(title, "<div>" + (o.has("content") ? o.optString("content") : o.optString("memo")) + "</div>");
	}

	private static void parseForm(String s, Req req) throws Exception {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			req.params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	/** multipart/form-data: text parts become params, parts with a filename become files. */
	private static void parseMultipart(byte[] body, String boundary, Req req) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String sep = "--" + boundary.replace("\"", "");
		for (String part : text.split(java.util.regex.Pattern.quote(sep))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			byte[] data = value.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				String key = name.group(1);
				while (req.files.containsKey(key)) {
					key += "+";
				}
				req.files.put(key, data);
			} else {
				req.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}
}
