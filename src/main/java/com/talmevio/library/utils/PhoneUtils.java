/*
 * Holds one application context, set by init, from which the instance getters read telephony,
 * Wi-Fi, build and screen facts as strings; an exception or null becomes an empty string. getInfo
 * returns whatever the latest init stored, so it is null before any init. The static getUUId needs
 * no instance: it keeps a random UUID in the "phone" preferences, creating it on the first call.
 */
package com.talmevio.library.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device facts for reports and the game; a value the platform refuses, for want of a permission
 * or of the device, is an empty string.
 */
public class PhoneUtils {
	private static final String PREFS_NAME = "phone";
	private static final String KEY_UUID = "uuid";

	private static PhoneUtils sInfo = null;

	private final Context mContext;

	private PhoneUtils(Context context) {
		// Keeps the application context rather than the caller's, so the shared instance does not
		// hold a shorter-lived context.
		mContext = context.getApplicationContext();
	}

	public static PhoneUtils init(Context context) {
		// Each call replaces the instance that getInfo returns.
		sInfo = new PhoneUtils(context);
		return sInfo;
	}

	/**
	 * The instance of the last init call.
	 */
	public static PhoneUtils getInfo() {
		return sInfo;
	}

	private TelephonyManager getTelephony() {
		return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String value) {
		return null == value ? "" : value;
	}

	@SuppressWarnings("deprecation")
	public String getImei() {
		try {
			return orEmpty(getTelephony().getDeviceId());
		} catch (Exception ex) {
			return "";
		}
	}

	public String getImsi() {
		try {
			return orEmpty(getTelephony().getSubscriberId());
		} catch (Exception ex) {
			return "";
		}
	}

	public String getMacAddress() {
		try {
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			return orEmpty(wifi.getConnectionInfo().getMacAddress());
		} catch (Exception ex) {
			return "";
		}
	}

	public String getSystemVer() {
		return orEmpty(Build.VERSION.RELEASE);
	}

	public String getManufacturer() {
		return orEmpty(Build.MANUFACTURER);
	}

	public String getPhoneModel() {
		return orEmpty(Build.MODEL);
	}

	public String getScreenWidth() {
		// Pixel count from the current display metrics as text, e.g. "1080".
		return String.valueOf(mContext.getResources().getDisplayMetrics().widthPixels);
	}

	public String getScreenHeight() {
		return String.valueOf(mContext.getResources().getDisplayMetrics().heightPixels);
	}

	/**
	 * A random id made on first use and kept for this install.
	 */
	public static synchronized String getUUId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uuid = prefs.getString(KEY_UUID, null);
		if (null == uuid) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}
}
