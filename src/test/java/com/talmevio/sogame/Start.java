package com.talmevio.sogame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.gamehub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: with the game's server running, the host creates the application from the manifest,
 * launches the launcher activity to resumed, and prints what the app sent to the game.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		// Started before the app, so its first requests reach the local server through the proxy.
		GameServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launcher entry, so this follows whichever activity
		// the manifest names.
		Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Robolectric.buildActivity(activity, launch).setup();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidNDKHelper")) {
			System.out.println("to game: " + item.msg);
		}
	}
}
