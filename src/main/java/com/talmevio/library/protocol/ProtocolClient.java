/*
 * Builds an ordered form of string values, always starting with the key given to the constructor,
 * then POSTs it URL-encoded as UTF-8 on a new thread for each asynRequest call. request joins the
 * map into name=value pairs and sends them with 8-second connect and read timeouts. It turns any
 * status other than 200 into an IOException. asynRequest passes that exception, or any other, to
 * the handler's onFailure, and a body to onSuccess, both on the worker thread.
 */
package com.talmevio.library.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects form values and posts them to the game's server; the key goes with them as the
 * "key" value.
 */
public class ProtocolClient {
	public static final String SERVER_URL = "https://m.gamehub.example/";

	/**
	 * LinkedHashMap keeps insertion order, so "key" is sent first; putting a name again replaces
	 * its value but keeps its first position.
	 */
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();

	public ProtocolClient(String key) {
		put("key", key);
	}

	/**
	 * A null value is sent as an empty one.
	 */
	public void put(String name, String value) {
		mParams.put(name, null == value ? "" : value);
	}

	public void put(String name, int value) {
		mParams.put(name, String.valueOf(value));
	}

	/**
	 * Posts on a worker thread and hands the body to handler there; a null handler ignores the
	 * answer.
	 */
	public void asynRequest(final String url, final AsyncProtocolResponseHandler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content;
				try {
					content = request(url);
				} catch (Exception ex) {
					if (null != handler) {
						handler.onFailure(ex);
					}
					// Returning here keeps onSuccess from also running after a failure.
					return;
				}
				if (null != handler) {
					handler.onSuccess(content);
				}
			}
		}).start();
	}

	private String request(String url) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			// The separator goes only between pairs, giving for example a=1&b=2 with no leading or
			// trailing '&'.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(8 * 1000);
			connection.setReadTimeout(8 * 1000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// getResponseCode waits for the answer; a non-200 status becomes an exception, so the
			// body is read only on success.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				body.write(buffer, 0, count);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
