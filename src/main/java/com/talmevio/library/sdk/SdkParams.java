package com.talmevio.library.sdk;

import android.content.Context;

import com.talmevio.library.protocol.AsyncProtocolResponseHandler;
import com.talmevio.library.protocol.ProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This app's parameters and plugin list, fetched once from the server for its package, channel and
 * version code.
 */
public class SdkParams {
	public static final String PARAMS_URL = ProtocolClient.SERVER_URL + "params.php";

	public interface SdkParamsListen {
		void OnResult(boolean reload);
	}

	/**
	 * Empty rather than null, so judgeConfig works before any answer has arrived.
	 */
	private JSONObject mParams = new JSONObject();
	private JSONObject mPluginList = null;

	/**
	 * Asks serverUrl, or the game's server when it is null; the listener hears OnResult(true) once
	 * an answer is loaded and OnResult(false) when the request fails.
	 */
	public SdkParams(Context context, String channel, String serverUrl, final SdkParamsListen listener) {
		ProtocolClient client = new ProtocolClient("123456");
		client.put("package", context.getPackageName());
		client.put("channel", channel);
		client.put("vercode", SdkHelper.mVersionCode);
		client.asynRequest(null == serverUrl ? PARAMS_URL : serverUrl, new AsyncProtocolResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject result = new JSONObject(content);
					// Without code 0, the earlier values stay and the listener hears false.
					if (0 != result.optInt("code", -1)) {
						listener.OnResult(false);
						return;
					}
					JSONObject params = result.optJSONObject("params");
					// Both fields change together under the same lock the getters take.
					synchronized (SdkParams.this) {
						// A missing params block still clears the earlier values.
						mParams = null == params ? new JSONObject() : params;
						mPluginList = result.optJSONObject("plugins");
					}
				} catch (JSONException ex) {
					listener.OnResult(false);
					return;
				}
				// Called outside the lock, so a listener on another thread can use the getters
				// without waiting on it.
				listener.OnResult(true);
			}

			@Override
			public void onFailure(Throwable error) {
				listener.OnResult(false);
			}
		});
	}

	/**
	 * The parameter as a switch, "1" being on; defaultValue when it is absent.
	 */
	public synchronized boolean judgeConfig(String key, boolean defaultValue) {
		String value = mParams.optString(key, null);
		if (null == value) {
			return defaultValue;
		}
		// Any other present value, "true" or "2" included, reads as off.
		return "1".equals(value);
	}

	/**
	 * Plugin class names, each mapped to the name of its static method; null until answered.
	 */
	public synchronized JSONObject getPluginList() {
		return mPluginList;
	}
}
