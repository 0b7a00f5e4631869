/*
 * Stand-in for the Cocos2d-x engine's helper: end() stops the engine's sound and accelerometer in
 * the real engine; with no engine here it only logs.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {

	public static void end() {
		Log.i("Cocos2dxHelper", "end");
	}
}
