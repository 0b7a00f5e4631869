/*
 * Stand-in for EasyNDK's bridge between Java and the C++ game. The game (libgame.so) is not part
 * of this project: the receiver is kept for the game's calls, and each message to the game is
 * logged under the tag "AndroidNDKHelper" as "name json".
 */
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

public class AndroidNDKHelper {
	private static Object sReceiver = null;

	public static void SetNDKReciever(Object receiver) {
		sReceiver = receiver;
	}

	public static void SendMessageWithParameters(String methodName, JSONObject params) {
		Log.i("AndroidNDKHelper", methodName + " " + params);
	}
}
