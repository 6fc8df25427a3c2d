/*
 * Stand-in for the wedding app's web server, which is not to be had: a small HTTP server on the
 * JDK's HttpServer that answers every URL of src/main/assets/config.properties from in-memory state
 * seeded from stubs/server/seed.json. This class is the transport (parameters, uploads, files, HTML
 * pages, weather, JSON envelopes); WeddingApi holds the replies of the app's requests.
 */
package com.syrezo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeddingServer {
	public static final String BASE = "http://127.0.0.1:18080";
	static final Path DIR = Paths.get("stubs", "server");

	/** The whole server state; tests may read and change it. */
	public JSONObject db;
	/** Uploaded files (and the update APK) by path, e.g. "files/upload/7.png". */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final WeddingApi api = new WeddingApi(this);
	private HttpServer http;
	private ExecutorService pool;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("wedding stand-in server on " + BASE);
	}

	public static WeddingServer start() throws IOException {
		WeddingServer s = new WeddingServer();
		s.db = load(new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8));
		s.files.put("files/wedding.apk", "wedding update package (stand-in)".getBytes(StandardCharsets.UTF_8));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		s.http.createContext("/", s::handle);
		s.pool = Executors.newCachedThreadPool();
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Parses the seed; a round's "day" (days from today) becomes its gregorian date and day of week. */
	static JSONObject load(String seed) throws IOException {
		try {
			return dated(new JSONObject(seed));
		} catch (JSONException e) {
			throw new IOException("bad seed.json", e);
		}
	}

	private static JSONObject dated(JSONObject db) throws JSONException {
		JSONArray rounds = db.getJSONArray("rounds");
		for (int i = 0; i < rounds.length(); i++) {
			JSONObject r = rounds.getJSONObject(i);
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, r.optInt("day"));
			r.put("gregorian", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
			r.put("dayOfWeek", String.valueOf(c.get(Calendar.DAY_OF_WEEK)));
		}
		return db;
	}

	/**
	 * A failed request. Code -10 (login outdated) gives the error envelope; other failures give an
	 * ordinary result {code, msg} on the routes that answer one, else the envelope with code -1.
	 */
	static class Failure extends RuntimeException {
		final int code;

		Failure(int code, String text) {
			super(text);
			this.code = code;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			parse(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] upload = null;
			if (type != null && type.startsWith("multipart/form-data")) {
				upload = multipart(body, type.substring(type.indexOf("boundary=") + 9), p);
			} else {
				parse(new String(body, StandardCharsets.UTF_8), p);
			}
			synchronized (this) {
				if (path.startsWith("/files/")) {
					byte[] f = files.get(path.substring(1));
					Path disk = DIR.resolve(path.substring(1));
					if (f == null && !path.contains("..") && Files.isRegularFile(disk))
						f = Files.readAllBytes(disk);
					send(ex, f == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", f);
				} else if (path.startsWith("/weather/img/")) {
					send(ex, 200, "image/png", Files.readAllBytes(DIR.resolve("files/placeholder.png")));
				} else if (path.startsWith("/weather/data/")) {
					JSONObject w = weather(path.substring(14).replace(".html", ""));
					send(ex, w == null ? 404 : 200, "application/json; charset=utf-8", w == null ? null : w.toString());
				} else if (path.startsWith("/front/")) {
					String html = page(path, p);
					send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html);
				} else {
					Object reply;
					try {
						reply = api.reply(path.substring(1), p, upload);
					} catch (Failure f) {
						int code = f.code == -10 ? -10 : -1;
						if (code == -10 || !WeddingApi.ACTIONS.contains(path.substring(1)))
							reply = new JSONObject().put("errorCode", code).put("code", code).put("errorText", f.getMessage());
						else
							reply = new JSONObject().put("code", f.code).put("msg", f.getMessage());
						send(ex, 200, "application/json; charset=utf-8", reply.toString());
						return;
					}
					if (reply == null) {
						send(ex, 404, "text/plain", "no such page");
						return;
					}
					// a normal body never carries the text that marks an error envelope; feedback answers plain text
					send(ex, 200, reply instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8",
							reply.toString().replace("errorCode", "\\u0065rrorCode"));
				}
			}
		} catch (RuntimeException | JSONException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
		byte[] b = body == null ? "not found".getBytes(StandardCharsets.UTF_8)
				: body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	/** Form or query text "k=v&k2=v2&": empty keys skipped, the text "null" counts as absent. */
	static void parse(String form, Map<String, String> p) {
		if (form == null)
			return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty() || eq == 0)
				continue;
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			if (!v.equals("null"))
				p.put(k, v);
		}
	}

	/** multipart/form-data: text fields go into p (UTF-8); returns the first file part's bytes. */
	static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		byte[] file = null;
		for (String part : text.split("--" + boundary.replace("\"", ""))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			int n = headers.indexOf("name=\"");
			if (n < 0)
				continue;
			if (headers.contains("filename=")) {
				file = value.getBytes(StandardCharsets.ISO_8859_1);
				String name = headers.substring(headers.indexOf("filename=\"") + 10);
				p.put("filename", name.substring(0, name.indexOf('"')));
			} else {
				String key = headers.substring(n + 6, headers.indexOf('"', n + 6));
				p.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	/** {"weatherinfo":{city, cityid, weather1..6, img1..6}} from the seed's forecast for that city code. */
	private JSONObject weather(String code) throws JSONException {
		JSONObject city = db.getJSONObject("weather").optJSONObject(code);
		if (city == null)
			return null;
		JSONArray kinds = db.getJSONArray("weatherKinds");
		JSONArray days = city.getJSONArray("days");
		JSONObject info = new JSONObject().put("city", city.getString("city")).put("cityid", code);
		for (int i = 0; i < days.length(); i++) {
			info.put("weather" + (i + 1), kinds.getString(days.getInt(i)));
			info.put("img" + (i + 1), String.valueOf(days.getInt(i)));
		}
		return new JSONObject().put("weatherinfo", info);
	}

	/** The HTML pages the web views open: help/introduction, a couple's story, a market item, a video. */
	private String page(String path, Map<String, String> p) throws JSONException {
		String title, content;
		if (path.equals("/front/showContent.htm")) {
			JSONObject page = db.getJSONObject("pages").optJSONObject(p.getOrDefault("type", ""));
			if (page == null)
				return null;
			title = page.getString("title");
			content = page.getString("content");
		} else if (path.equals("/front/story.htm")) {
			StringBuilder b = new StringBuilder();
			for (JSONObject s : WeddingApi.each(db.getJSONArray("stories")))
				if (s.getString("member").equals(p.get("member")))
					b.append("<h2>").append(esc(s.getString("title"))).append("</h2><p>")
							.append(esc(s.getString("content"))).append("</p>");
			title = "爱情故事";
			content = b.toString();
		} else if (path.equals("/front/market.htm")) {
			JSONObject m = WeddingApi.byId(db.getJSONArray("markets"), p.get("id"));
			if (m == null)
				return null;
			m.put("visitCount", String.valueOf(Integer.parseInt(m.getString("visitCount")) + 1));
			title = m.getString("title");
			content = m.getString("content");
		} else if (path.equals("/front/video.htm")) {
			JSONObject v = WeddingApi.byId(db.getJSONArray("videos"), p.get("id"));
			if (v == null)
				return null;
			title = v.getString("title");
			content = v.getString("content");
		} else {
			return null;
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + (path.equals("/front/story.htm") ? content : "<p>" + esc(content) + "</p>")
				+ "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
