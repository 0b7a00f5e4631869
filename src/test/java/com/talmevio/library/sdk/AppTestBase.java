/*
 * Base for the SDK tests. Before each test it starts GameServer and clears its reports, the online
 * config keys and the PaySDK flags, and nulls SdkHelper's progress dialog and plugin list. It then
 * gets the lazily created application and polls until start-up has set the plugin list and put
 * "web" first in the charge types. The helpers poll a Check with the main looper idled between
 * tries, read Robolectric's captured logs, wait for game messages and server reports, trap
 * System.exit, and launch MainActivity from the launch intent.
 */
package com.talmevio.library.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.gamehub.GameServer;
import com.sdks.pay.PaySDK;
import com.talmevio.sogame.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.security.Permission;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game's server stand-in before the host creates the application, as the start does,
 * and waits for the app start's server answers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {
	protected Application app;

	@Before
	public void startApp() throws Exception {
		GameServer.start();
		GameServer.REPORTS.clear();
		for (String key : new String[]{ "ad_spot_switch", "bird_percent", "coins", "coins_sfgj_001" }) {
			MobclickAgent.setConfigParams(key, null);
		}
		PaySDK.setPaid(false);
		PaySDK.setMusicEnabled(true);
		SdkHelper.mProgressDialog = null;
		SdkHelper.mPluginList = null;
		app = RuntimeEnvironment.getApplication();
		waitFor("app start answers", new Check() {
			public boolean done() {
				return null != SdkHelper.mPluginList && "web".equals(SdkHelper.mArrayChargeTypes[0]);
			}
		});
	}

	protected interface Check {
		boolean done() throws Exception;
	}

	/**
	 * Polls every 5 ms, idling the main looper each time so posted callbacks run, and fails after
	 * about 5 seconds; done is checked first, so a condition already true returns at once.
	 */
	protected static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!check.done()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The newest message logged under tag that starts with prefix, waiting for it. */
	protected static String waitForLog(final String tag, final String prefix) throws Exception {
		final String[] found = new String[1];
		waitFor(tag + " " + prefix, new Check() {
			public boolean done() {
				found[0] = lastLog(tag, prefix);
				return null != found[0];
			}
		});
		return found[0];
	}

	/**
	 * Scans every entry and keeps the last match, or null when none starts with prefix.
	 */
	protected static String lastLog(String tag, String prefix) {
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.startsWith(prefix)) {
				found = item.msg;
			}
		}
		return found;
	}

	/** How many messages logged under tag start with prefix. */
	protected static int countLogs(String tag, String prefix) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			count += item.msg.startsWith(prefix) ? 1 : 0;
		}
		return count;
	}

	/** The JSON of the newest message of that name sent to the game. */
	protected static JSONObject waitForGame(String name) throws Exception {
		// Game messages read "name {json}"; the substring drops the name and the space before
		// parsing.
		return new JSONObject(waitForLog("AndroidNDKHelper", name + " ").substring(name.length() + 1));
	}

	protected static Map<String, String> waitForReport(final String event) throws Exception {
		final Object[] found = new Object[1];
		waitFor("report " + event, new Check() {
			public boolean done() {
				List<Map<String, String>> reports = GameServer.REPORTS;
				synchronized (reports) {
					for (Map<String, String> report : reports) {
						// Scans under the list's lock and keeps the last report with that event.
						found[0] = event.equals(report.get("event")) ? report : found[0];
					}
				}
				return null != found[0];
			}
		});
		@SuppressWarnings("unchecked")
		Map<String, String> report = (Map<String, String>) found[0];
		return report;
	}

	/**
	 * Runs action with System.exit trapped: the status it exited with, or null. The trap lives here,
	 * outside the host's instrumented packages.
	 */
	protected static Integer exitOf(Check action) throws Exception {
		final Integer[] status = new Integer[1];
		// checkPermission does nothing, so the later reset to null is allowed; checkExit records
		// the status and throws so the exit does not happen.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}
		});
		try {
			action.done();
		} catch (SecurityException ex) {
		} finally {
			System.setSecurityManager(null);
		}
		return status[0];
	}

	protected ActivityController<MainActivity> launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup drives the activity through create, start and resume to visible.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	protected static JSONObject json(String text) throws Exception {
		return new JSONObject(text);
	}
}
