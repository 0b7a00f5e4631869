/*
 * Keeps a first-start flag in the private "common" preferences, read as true until a false is
 * stored.
 */
package com.talmevio.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Common {
	private static final String PREFS_NAME = "common";
	private static final String KEY_FIRST_START = "first_start";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * True until setFirstStart(context, false) has been saved.
	 */
	public static boolean getFirstStart(Context context) {
		return getPrefs(context).getBoolean(KEY_FIRST_START, true);
	}

	public static void setFirstStart(Context context, boolean firstStart) {
		// commit writes synchronously, so the flag is saved before this returns.
		getPrefs(context).edit().putBoolean(KEY_FIRST_START, firstStart).commit();
	}
}
