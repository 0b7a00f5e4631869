/*
 * Tests MainActivity's config, param, SDK-config and meta readers, each taking a JSON of key and
 * defaultValue. It also tests SdkHelper's matching of online config values given as a JSON array
 * of rules.
 */
package com.talmevio.library.sdk;

import static org.junit.Assert.assertEquals;

import com.talmevio.sogame.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ConfigTest extends AppTestBase {

	/**
	 * Builds {"key":...,"defaultValue":...} by concatenation; values are not escaped, so they must
	 * not contain quotes.
	 */
	private static String prms(String key, String defaultValue) {
		return "{\"key\":\"" + key + "\",\"defaultValue\":\"" + defaultValue + "\"}";
	}

	@Test
	public void configReadsForTheGame() throws Exception {
		MainActivity activity = launch().get();
		assertEquals(7, activity.getConfigValueInt(json(prms("coins", "7"))));
		MobclickAgent.setConfigParams("coins", "3");
		assertEquals(3, activity.getConfigValueInt(json(prms("coins", "7"))));
		MobclickAgent.setConfigParams("coins_sfgj_001", "5");
		assertEquals("the channel's key wins", "5", activity.getConfigValueString(json(prms("coins", "7"))));
		// Without a key the readers give -1 or an empty string.
		assertEquals(-1, activity.getConfigValueInt(json("{}")));
		assertEquals("", activity.getConfigValueString(json("{}")));

		assertEquals("1", activity.getParamValueString(json(prms("1302", "0"))));
		assertEquals("1", activity.getParamValueString(json(prms("absent", "1"))));
		assertEquals("0", activity.getParamValueString(json(prms("absent", "0"))));

		assertEquals("10000000", activity.getSDKConfigValueString(json(prms("EGAME_CHANNEL", "x"))));
		assertEquals("x", activity.getSDKConfigValueString(json(prms("absent", "x"))));

		assertEquals(10000000, activity.getMetaValueInt(json(prms("EGAME_CHANNEL", "3"))));
		assertEquals(3, activity.getMetaValueInt(json(prms("absent", "3"))));
		// With no key at all, the default is still returned.
		assertEquals(4, activity.getMetaValueInt(json("{\"defaultValue\":\"4\"}")));
	}

	private static String rules(Object... rules) throws Exception {
		JSONArray array = new JSONArray();
		for (Object rule : rules) {
			array.put(new JSONObject((String) rule));
		}
		return array.toString();
	}

	/**
	 * An "HH:mm-HH:mm" window offset from now by whole hours; e.g. at 10:30, window(2, 3) is
	 * 12:30-13:30.
	 */
	private static String window(long fromHours, long toHours) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		long now = System.currentTimeMillis();
		return format.format(new Date(now + fromHours * 3600000)) + "-" + format.format(new Date(now + toHours * 3600000));
	}

	/** The first rule whose version range, time window and channel prefix all match wins. */
	@Test
	public void ruleMatching() throws Exception {
		MobclickAgent.setConfigParams("coins", "plain");
		assertEquals("plain", SdkHelper.getConfigValueString(app, "coins"));
		// Only the last rule matches. window(1, -1) at 10:30 is 11:30-09:30, which wraps past
		// midnight and skips now. window(-1, -2) is 09:30-08:30, which wraps and covers now.
		MobclickAgent.setConfigParams("coins", rules(
				"{\"value\":\"version\",\"versioncode\":\"2-9\"}",
				"{\"value\":\"malformed\",\"versioncode\":\"a-b\"}",
				"{\"value\":\"channel\",\"channelprefix\":\"other\"}",
				"{\"value\":\"later\",\"time\":\"" + window(2, 3) + "\"}",
				"{\"value\":\"wrapped\",\"time\":\"" + window(1, -1) + "\"}",
				"{\"value\":\"match\",\"versioncode\":\"1-1\",\"channelprefix\":\"sfgj\",\"time\":\"" + window(-1, -2) + "\"}"));
		assertEquals("match", SdkHelper.getConfigValueString(app, "coins"));
		MobclickAgent.setConfigParams("coins", rules("{\"value\":\"version\",\"versioncode\":\"2-9\"}"));
		// With no matching rule the value is null, not the raw text.
		assertEquals(null, SdkHelper.getConfigValueString(app, "coins"));
	}
}
