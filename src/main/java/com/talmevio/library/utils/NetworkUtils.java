/*
 * Reports whether an active network exists and is available; a missing connectivity service or no
 * active network gives false.
 */
package com.talmevio.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	public static boolean checkNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = null == manager ? null : manager.getActiveNetworkInfo();
		return null != info && info.isAvailable();
	}
}
