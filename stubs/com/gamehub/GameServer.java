/*
 * Stand-in for the game's server at m.gamehub.example: a small HTTP server on loopback in the same
 * JVM, reached through the JVM's proxy setting (http.proxyHost/http.proxyPort) so that the app's
 * URLs stay as written. It answers popup.php, report.php, params.php and sdkconfig.php from the
 * posted values and the data below, which tests may change as the server's admin would.
 */
package com.gamehub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	/** Popup type -> page name and its size in pixels. */
	public static final Map<String, Object[]> POPUPS = new HashMap<String, Object[]>();
	/** Parameters per channel; "*" holds those of every channel. */
	public static final Map<String, JSONObject> PARAMS = new HashMap<String, JSONObject>();
	/** Plugin lists (class name -> static method) per channel. */
	public static final Map<String, JSONObject> PLUGINS = new HashMap<String, JSONObject>();
	/** Order of the payment types per channel; a channel not listed is answered an error. */
	public static final Map<String, String[]> SDK_ORDER = new HashMap<String, String[]>();
	/** Highest charge (in cents) that a payment type takes; types not listed take any. */
	public static final Map<String, Integer> PAY_LIMITS = new HashMap<String, Integer>();
	/** Every report received, oldest first. */
	public static final List<Map<String, String>> REPORTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static HttpServer sServer = null;

	static {
		POPUPS.put("1", new Object[]{ "notice", 480, 320 });
		PARAMS.put("*", new JSONObject(Collections.singletonMap("1302", "1")));
		SDK_ORDER.put("sfgj_001", new String[]{ "web", "sms" });
		PAY_LIMITS.put("sms", 1000);
	}

	/**
	 * Starts the server once, on a free loopback port, and points the JVM's HTTP proxy at it.
	 */
	public static synchronized void start() throws IOException {
		if (null != sServer) {
			return;
		}
		sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		sServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				int status = 200;
				String body;
				try {
					body = answer(path, readForm(exchange.getRequestBody()));
				} catch (Exception ex) {
					body = String.valueOf(ex);
				}
				if (null == body) {
					status = 404;
					body = "no such page: " + path;
				}
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		sServer.start();
		System.setProperty("http.proxyHost", sServer.getAddress().getAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(sServer.getAddress().getPort()));
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			data.write(buffer, 0, count);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : data.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	static String answer(String path, Map<String, String> form) throws JSONException {
		String channel = form.get("channel");
		JSONObject result = new JSONObject();
		result.put("code", 0);
		if ("/popup.php".equals(path)) {
			Object[] popup = POPUPS.get(form.get("type"));
			if (null == form.get("package") || form.get("package").isEmpty()) {
				result.put("code", 1);
			} else if (null == popup) {
				result.put("show", 0);
			} else {
				result.put("show", 1);
				result.put("url", "http://m.gamehub.example/" + popup[0] + ".html?package=" + form.get("package")
						+ "&channel=" + channel);
				result.put("w", Math.min(1.0, ((Integer) popup[1]) / Double.parseDouble(form.get("w"))));
				result.put("h", Math.min(1.0, ((Integer) popup[2]) / Double.parseDouble(form.get("h"))));
			}
		} else if ("/report.php".equals(path)) {
			REPORTS.add(form);
			result.put("count", REPORTS.size());
		} else if ("/params.php".equals(path)) {
			JSONObject params = new JSONObject();
			for (String key : new String[]{ "*", channel }) {
				JSONObject some = PARAMS.get(key);
				for (int i = 0; null != some && i < some.names().length(); ++i) {
					params.put(some.names().getString(i), some.get(some.names().getString(i)));
				}
			}
			result.put("params", params);
			result.put("plugins", PLUGINS.get(channel));
		} else if ("/sdkconfig.php".equals(path)) {
			String[] order = SDK_ORDER.get(channel);
			if (null == order) {
				result.put("code", 1);
				return result.toString();
			}
			String sent = "|" + form.get("sdks") + "|";
			int charge = form.containsKey("charge") ? Integer.parseInt(form.get("charge")) : 0;
			StringBuilder sdks = new StringBuilder();
			for (String type : order) {
				Integer limit = PAY_LIMITS.get(type);
				if (sent.contains("|" + type + "|") && (null == limit || charge <= limit)) {
					sdks.append(sdks.length() > 0 ? "|" : "").append(type);
				}
			}
			result.put("sdks", sdks.toString());
		} else {
			return null;
		}
		return result.toString();
	}
}
