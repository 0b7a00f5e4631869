/*
 * Checks that a plugin list, served per channel by GameServer as class name to static method name,
 * makes the launched screen's activity get passed to each listed method that exists. One entry
 * names a class that does not exist, so only record runs.
 */
package com.talmevio.library.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.gamehub.GameServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/**
 * RUN is a synchronized list, so record's add and the check's contains never interleave.
 */
public class PluginTest extends AppTestBase {
	static final List<Activity> RUN = Collections.synchronizedList(new ArrayList<Activity>());

	public static void record(Activity activity) {
		RUN.add(activity);
	}

	@Test
	public void pluginsFromTheParametersRunForTheScreen() throws Exception {
		JSONObject plugins = new JSONObject();
		plugins.put("com.sdks.plugin.Missing", "run");
		// record is named by this class's full name, so the plugin call lands in RUN with the
		// screen's activity.
		plugins.put(PluginTest.class.getName(), "record");
		GameServer.PLUGINS.put("sfgj_001", plugins);
		try {
			// The screen asks before the new list is there; the list's arrival runs it.
			SdkHelper.mPluginList = null;
			final Activity activity = launch().get();
			SdkHelper.init(app);
			waitFor("plugin", new Check() {
				public boolean done() {
					return RUN.contains(activity);
				}
			});
			assertEquals(1, RUN.size());
		} finally {
			// PLUGINS is static and shared, so the channel's list is removed even when the test
			// fails, and later tests see no plugins.
			GameServer.PLUGINS.remove("sfgj_001");
		}
	}
}
