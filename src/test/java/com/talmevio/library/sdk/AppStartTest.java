/*
 * Checks what application start leaves in SdkHelper: channel, version code, ad and charge types,
 * charge data, server params and adapter lifecycle logs. It also checks that without
 * PAY_SDK_DEFAULT the charge type list keeps its manifest order and no SdkConfig is made, and that
 * SdkParams and SdkConfig fall back when their requests fail.
 */
package com.talmevio.library.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

	@Test
	public void appStartReadsManifestChargeDataAndServerAnswers() {
		assertEquals("sfgj_001", SdkHelper.mUMChannel);
		assertEquals(1, SdkHelper.mVersionCode);
		assertArrayEquals(new String[]{ "bird", "wall" }, SdkHelper.mArrayAdvType);
		assertEquals("com.sdks.pay.PaySDK", SdkHelper.mChargeData.optJSONObject("sms").optString("className"));
		// PAY_SDK_DEFAULT is set, so the server's order for the channel replaced "sms|web".
		assertArrayEquals(new String[]{ "web", "sms" }, SdkHelper.mArrayChargeTypes);
		assertEquals("1", SdkHelper.getParamValueString(app, "1302", "0"));
		assertEquals(2, countLogs("PaySDK", "attachBaseContext"));
		assertEquals(2, countLogs("PaySDK", "onAppCreate"));
		assertEquals(1, countLogs("BirdSDK", "init"));
	}

	@Test
	public void withoutPaySdkDefaultThePaySdkListStays() {
		// Edits the shadow package info's meta-data before calling init again.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.applicationInfo.metaData.remove("PAY_SDK_DEFAULT");
		SdkHelper.mSdkConfig = null;
		SdkHelper.init(app);
		assertArrayEquals(new String[]{ "sms", "web" }, SdkHelper.mArrayChargeTypes);
		// With no default, init makes no SdkConfig, so the list stays as listed.
		assertNull(SdkHelper.mSdkConfig);
	}

	@Test
	public void failedRequestsFallBack() throws Exception {
		final Boolean[] reload = new Boolean[1];
		// Either an error status or a nonzero "code" makes the listener hear false.
		new SdkParams(app, "sfgj_001", "https://m.gamehub.example/missing.php", new SdkParams.SdkParamsListen() {
			public void OnResult(boolean result) {
				reload[0] = result;
			}
		});
		final String[] sdks = new String[1];
		// The server answers an error for a channel it does not know.
		new SdkConfig(app, "unknown", "sms|web", "web").initConfig(new SdkConfig.SdkConfigListen() {
			public void onResult(String result) {
				sdks[0] = result;
			}
		});
		waitFor("answers", new Check() {
			public boolean done() {
				return null != reload[0] && null != sdks[0];
			}
		});
		assertFalse(reload[0]);
		// The failed request answers the default list given to the constructor.
		assertEquals("web", sdks[0]);
	}
}
