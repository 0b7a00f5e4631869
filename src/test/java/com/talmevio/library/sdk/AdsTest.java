/*
 * Robolectric tests of ad display through MainActivity and SdkHelper, checked by counting BirdSDK
 * log lines and by the game message advCallback. They cover the ad_spot_switch gate, ranking ad
 * types by percent with fallback when an adapter class is missing, the ranking helpers, banners
 * and the splash screen.
 */
package com.talmevio.library.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.talmevio.sogame.MainActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AdsTest extends AppTestBase {

	/**
	 * Runs the main looper's pending tasks so posted ad work finishes before the asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showAdvRanksTypesAndFallsBack() throws Exception {
		MainActivity activity = launch().get();
		activity.showAdv(null);
		idle();
		assertEquals("ads are off without ad_spot_switch", 0, countLogs("BirdSDK", "showAdv"));
		MobclickAgent.setConfigParams("ad_spot_switch", "1");
		// "wall" (default 40) outranks "bird" (no online bird_percent: 1); its adapter is missing here,
		// so the next type shows the ad.
		JSONObject wall = SdkHelper.mChargeData.getJSONObject("wall");
		wall.put("className", "com.sdks.adv.Missing");
		activity.showAdv(null);
		idle();
		// The log count is cumulative, so later asserts compare against this 1.
		assertEquals(1, countLogs("BirdSDK", "showAdv"));
		// A tie goes to the first type, and on its failure the types of the same percent are skipped.
		wall.put("className", "com.sdks.adv.BirdSDK");
		SdkHelper.mChargeData.getJSONObject("bird").put("className", "com.sdks.adv.Missing");
		MobclickAgent.setConfigParams("bird_percent", "40");
		activity.showAdv(null);
		idle();
		// Still 1: bird wins the 40-40 tie as first type and fails, and wall, sharing its percent,
		// is skipped, so no new showAdv is logged.
		assertEquals(1, countLogs("BirdSDK", "showAdv"));
	}

	@Test
	public void percentsAndSorting() {
		assertEquals("default without config", 40, SdkHelper.getConfigPercent(app, "wall"));
		assertEquals("config without online value", 1, SdkHelper.getConfigPercent(app, "bird"));
		String[] types = { "wall", "bird" };
		MobclickAgent.setConfigParams("bird_percent", "70");
		SdkHelper.sortArrayByConfig(app, types);
		assertArrayEquals(new String[]{ "bird", "wall" }, types);
		MobclickAgent.setConfigParams("bird_percent", "0");
		SdkHelper.sortArrayByConfig(app, types);
		// A percent of 0 leaves a null slot where the type was.
		assertArrayEquals(new String[]{ null, "wall" }, types);
	}

	@Test
	public void bannersAnswerThroughTheirCallbacks() throws Exception {
		MobclickAgent.setConfigParams("ad_spot_switch", "1");
		MainActivity activity = launch().get();
		activity.showFloatBanner(json("{\"top\":\"0\"}"));
		idle();
		JSONObject answer = waitForGame("advCallback");
		assertEquals("banner", answer.getString("type"));
		assertEquals("1", answer.getString("result"));
		SdkHelper.showBanner(activity, new FrameLayout(activity));
		idle();
		assertEquals(1, countLogs("BirdSDK", "showBanner"));
	}

	@Test
	public void splashOpensTheNextActivity() {
		// Both switch values must still start MainActivity and finish the splash activity.
		for (String adSwitch : new String[]{ "0", "1" }) {
			MobclickAgent.setConfigParams("ad_spot_switch", adSwitch);
			Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
			SdkHelper.showAdvSplash(splash, null, MainActivity.class);
			idle();
			assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
			assertTrue(splash.isFinishing());
		}
		// Only one of the two passes logs a splash ad.
		assertEquals(1, countLogs("BirdSDK", "showAdvSplash"));
	}
}
