package com.talmevio.library.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONObject;

public class SdkPlugin {
	private static final String TAG = "SdkPlugin";

	/**
	 * Calls each listed class's static method with the activity; a plugin that fails is logged
	 * and the others still run.
	 */
	public static void runPluginList(Activity activity, JSONObject pluginList) {
		// pluginList must not be null; getPluginList returns null until the server has answered.
		Iterator<?> keys = pluginList.keys();
		while (keys.hasNext()) {
			String className = (String) keys.next();
			try {
				SdkHelper.callMethod(className, pluginList.getString(className), new Class[]{ Activity.class },
						new Object[]{ activity });
			} catch (Throwable ex) {
				Log.e(TAG, "plugin " + className + " failed", ex);
			}
		}
	}
}
