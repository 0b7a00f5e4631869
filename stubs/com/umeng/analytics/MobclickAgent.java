/*
 * Stand-in for Umeng analytics (the registry's Umeng package has no online parameters). Events are
 * logged under the tag "MobclickAgent"; the online parameters are the ones put with
 * setConfigParams, as the analytics dashboard sets them.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final Map<String, String> sConfigParams = new HashMap<String, String>();

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, "onEvent " + eventId + " " + map);
	}

	public static void updateOnlineConfig(Context context) {
		// Only logs; Umeng's call fetches the online parameters from its server.
		Log.i(TAG, "updateOnlineConfig");
	}

	/**
	 * The online parameter, or null when the dashboard has none.
	 */
	public static String getConfigParams(Context context, String key) {
		synchronized (sConfigParams) {
			return sConfigParams.get(key);
		}
	}

	/**
	 * The dashboard's side: sets an online parameter, or removes it with a null value.
	 */
	public static void setConfigParams(String key, String value) {
		synchronized (sConfigParams) {
			if (null == value) {
				sConfigParams.remove(key);
			} else {
				sConfigParams.put(key, value);
			}
		}
	}
}
