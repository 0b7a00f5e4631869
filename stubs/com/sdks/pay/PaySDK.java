/*
 * Stand-in for a payment SDK adapter, the class that assets/chargeData.txt names for the PAY_SDK
 * types. Billing is not rebuilt: every payment is answered unpaid unless a test has called
 * setPaid(true). Lifecycle calls are logged under the tag "PaySDK".
 */
package com.sdks.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.talmevio.library.charge.ChargePayCallback;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySDK {
	private static final String TAG = "PaySDK";

	private static boolean sPaid = false;
	private static boolean sMusicEnabled = true;

	/** For tests only: whether the next payments are answered paid. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** For tests only: what isMusicEnabled answers. */
	public static void setMusicEnabled(boolean enabled) {
		sMusicEnabled = enabled;
	}

	public static void pay(Context context, String chargeID, JSONObject chargeData, ChargePayCallback callback)
			throws JSONException {
		JSONObject result = new JSONObject();
		Iterator<?> keys = chargeData.keys();
		while (keys.hasNext()) {
			JSONObject chargeInfo = chargeData.getJSONObject((String) keys.next()).optJSONObject("chargeInfo");
			if (null != chargeInfo && chargeInfo.has(chargeID)) {
				result.put("goodName", chargeInfo.getJSONObject(chargeID).getString("goodName"));
				result.put("price", chargeInfo.getJSONObject(chargeID).getString("price"));
				break;
			}
		}
		result.put("orderID", "PAY" + System.currentTimeMillis());
		result.put("msg", sPaid ? "Payment done" : "Payment not completed");
		Log.i(TAG, "pay " + chargeID + " " + result);
		callback.result(sPaid, result);
	}

	public static void attachBaseContext(Context context) {
		Log.i(TAG, "attachBaseContext");
	}

	public static void onAppCreate(Context context) {
		Log.i(TAG, "onAppCreate");
	}

	public static void init(Context context, JSONObject chargeData) {
		Log.i(TAG, "init");
	}

	public static void onCreate(Context context, Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onDestroy(Context context) {
		Log.i(TAG, "onDestroy");
	}

	public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	/**
	 * The SDK's exit dialog is not rebuilt: the player is taken to confirm, and the activity ends.
	 */
	public static void exitGame(Context context) {
		Log.i(TAG, "exitGame");
		((Activity) context).finish();
	}

	public static boolean isMusicEnabled() {
		return sMusicEnabled;
	}

	/**
	 * The SDK's settings are the app's manifest meta-data; defaultValue when the key is absent.
	 */
	public static String getConfigValue(Context context, String key, String defaultValue) {
		try {
			Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get(key);
			return null == value ? defaultValue : value.toString();
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	public static void showMore(Context context) {
		Log.i(TAG, "showMore");
	}
}
