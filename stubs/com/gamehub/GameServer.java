/*
 * Stand-in for the game's server at m.gamehub.example: a small HTTPS server on loopback in the same
 * JVM, reached through a tunnelling proxy named in the JVM's proxy setting
 * (https.proxyHost/https.proxyPort) so that the app's URLs stay as written. Its certificate, for
 * m.gamehub.example, is made by the build in the keystore named by gameserver.keystore and is the
 * one the JVM's HTTPS connections trust. It answers popup.php, report.php, params.php and
 * sdkconfig.php from the posted values and the data below, which tests may change as the server's
 * admin would.
 */
package com.gamehub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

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

	private static HttpsServer sServer = null;

	static {
		POPUPS.put("1", new Object[]{ "notice", 480, 320 });
		PARAMS.put("*", new JSONObject(Collections.singletonMap("1302", "1")));
		SDK_ORDER.put("sfgj_001", new String[]{ "web", "sms" });
		PAY_LIMITS.put("sms", 1000);
	}

	/**
	 * Starts the server and its proxy once, on free loopback ports, and points the JVM's HTTPS proxy
	 * and trust at them.
	 */
	public static synchronized void start() throws Exception {
		if (null != sServer) {
			return;
		}
		char[] password = "gameserver".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream keyFile = new FileInputStream(System.getProperty("gameserver.keystore"));
		try {
			keys.load(keyFile, password);
		} finally {
			keyFile.close();
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		sServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		sServer.setHttpsConfigurator(new HttpsConfigurator(tls));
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
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Socket client = proxy.accept();
						try {
							tunnel(client);
						} catch (IOException ex) {
							// One broken connection does not stop the proxy.
							client.close();
						}
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
		System.setProperty("https.proxyHost", proxy.getInetAddress().getHostAddress());
		System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
	}

	/**
	 * Reads a CONNECT request's head, answers it and then carries the bytes both ways between the
	 * client and the HTTPS server, whatever host the request names. Other requests are refused.
	 */
	private static void tunnel(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		StringBuilder head = new StringBuilder();
		int tail = 0;
		int b;
		while (tail != 0x0d0a0d0a && (b = in.read()) != -1) {
			head.append((char) b);
			tail = (tail << 8) | b;
		}
		if (!head.toString().startsWith("CONNECT ")) {
			client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
			client.close();
			return;
		}
		Socket server = new Socket(InetAddress.getLoopbackAddress(), sServer.getAddress().getPort());
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
		pipe(in, server.getOutputStream(), client, server);
		pipe(server.getInputStream(), client.getOutputStream(), client, server);
	}

	private static void pipe(final InputStream from, final OutputStream to, final Socket one, final Socket other) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[8192];
				int count;
				try {
					while ((count = from.read(buffer)) != -1) {
						to.write(buffer, 0, count);
						to.flush();
					}
				} catch (IOException ex) {
				}
				try {
					one.close();
					other.close();
				} catch (IOException ex) {
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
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
				result.put("url", "https://m.gamehub.example/" + popup[0] + ".html?package=" + form.get("package")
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
