/*
 * Stand-in for an ad SDK adapter, the class that assets/chargeData.txt names for the ADV_SDK types.
 * No ad network is reached: once init has run, every ad is answered shown through its callback;
 * each call is logged under the tag "BirdSDK".
 */
package com.sdks.adv;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.talmevio.library.adv.AdvCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class BirdSDK {
	private static final String TAG = "BirdSDK";

	private static boolean sInited = false;

	public static void init(Context context) {
		sInited = true;
		Log.i(TAG, "init");
	}

	private static void answer(String type, AdvCallback callback) {
		Log.i(TAG, type);
		JSONObject result = new JSONObject();
		try {
			result.put("type", type);
			result.put("msg", sInited ? "shown" : "not initialised");
		} catch (JSONException ex) {
		}
		callback.result(sInited, result);
	}

	public static void showAdv(Activity activity, JSONObject chargeData, AdvCallback callback) {
		answer("showAdv", callback);
	}

	public static void showBanner(Activity activity, ViewGroup viewBanner, JSONObject chargeData, boolean top,
			AdvCallback callback) {
		answer("showBanner", callback);
	}

	public static void showFloatBanner(Activity activity, JSONObject chargeData, boolean top, AdvCallback callback) {
		answer("showFloatBanner", callback);
	}

	public static void showAdvSplash(Activity activity, ViewGroup viewGroup, JSONObject chargeData,
			Class<?> splashNextActivity, AdvCallback callback) {
		answer("showAdvSplash", callback);
	}
}
