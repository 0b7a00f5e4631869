/*
 * Payment tests driving MainActivity.chargePay and SdkHelper.chargePayInternal against GameServer
 * and PaySDK, checked by game chargeCallback messages, toasts, server report events and log lines.
 * The static pay method acts as a declining adapter class for the chain tests. The cases cover an
 * unpaid purchase falling through every type, a paid one answered by the first type, the server
 * dropping a type over its limit, and the chain's stop, skip and empty rules.
 */
package com.talmevio.library.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Looper;

import com.gamehub.GameServer;
import com.sdks.pay.PaySDK;
import com.talmevio.library.charge.ChargePayCallback;
import com.talmevio.sogame.MainActivity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestBase {

	/** A payment adapter that declines and asks the chain to stop. */
	public static void pay(Context context, String chargeID, JSONObject chargeData, ChargePayCallback callback)
			throws Exception {
		// The msg here becomes both the toast and the msg the caller receives.
		callback.result(false, new JSONObject("{\"continue\":\"0\",\"msg\":\"Declined\"}"));
	}

	@Test
	public void unpaidPurchaseFallsThroughEveryTypeToTheSdkMessage() throws Exception {
		launch().get().chargePay(json("{\"chargeID\":\"1\",\"dialog\":\"1\"}"));
		JSONObject result = waitForGame("chargeCallback");
		assertEquals("0", result.getString("result"));
		assertEquals("Payment not completed", result.getString("msg"));
		// chargeType names the last type tried, sms, since web comes first.
		assertEquals("sms", result.getString("chargeType"));
		assertEquals("100 coins", result.getString("goodName"));
		assertEquals("2", result.getString("price"));
		assertEquals("Payment not completed", ShadowToast.getTextOfLatestToast());
		assertEquals("Payment not completed", waitForReport("failed").get("msg"));
		assertEquals("2", waitForReport("request").get("price"));
		// The analytics event names web, the first type tried.
		assertEquals(1, countLogs("MobclickAgent", "onEvent pay_request {goodName=100 coins, chargeType=web}"));
		int requests = 0;
		synchronized (GameServer.REPORTS) {
			for (Map<String, String> report : GameServer.REPORTS) {
				requests += "request".equals(report.get("event")) ? 1 : 0;
			}
		}
		assertEquals("only the first attempt reports the request", 1, requests);
	}

	@Test
	public void paidPurchaseAnswersTheFirstType() throws Exception {
		PaySDK.setPaid(true);
		ActivityController<MainActivity> first = launch();
		first.get().chargePay(json("{\"price\":\"2\",\"dialog\":\"0\"}"));
		JSONObject result = waitForGame("chargeCallback");
		// Paid, so the first type, web, answers with result 1.
		assertEquals("1", result.getString("result"));
		assertEquals("web", result.getString("chargeType"));
		assertEquals("Starter pack", waitForReport("success").get("goodName"));
		// A purchase from a later screen waits under a dialog of its own.
		first.pause().stop().destroy();
		MainActivity later = launch().get();
		later.chargePay(json("{\"price\":\"2\",\"dialog\":\"0\"}"));
		// The waiting dialog belongs to the new activity, not the destroyed one.
		assertSame(later, ShadowDialog.getLatestDialog().getOwnerActivity());
		waitFor("the second answer", new Check() {
			public boolean done() {
				// Two chargeCallback messages in all, one for each activity.
				return 2 == countLogs("AndroidNDKHelper", "chargeCallback ");
			}
		});
	}

	@Test
	public void payConfigSendsTheChargeSoTheServerCanDropTypes() throws Exception {
		// "web" takes at most 1.00 here, and charge 1 is 2.00 in the "default" block.
		GameServer.PAY_LIMITS.put("web", 100);
		try {
			launch().get().chargePay(json("{\"chargeID\":\"1\",\"dialog\":\"1\"}"));
			// With web dropped for charge 1, sms is the only type tried, so PaySDK logs exactly
			// one pay.
			assertEquals("sms", waitForGame("chargeCallback").getString("chargeType"));
			assertEquals(1, countLogs("PaySDK", "pay 1 "));
			waitForReport("failed");
		} finally {
			// Removed in finally so later tests see no limit on web.
			GameServer.PAY_LIMITS.remove("web");
		}
	}

	@Test
	public void chainRules() throws Exception {
		MainActivity activity = launch().get();
		final JSONObject[] result = new JSONObject[1];
		ChargePayCallback callback = new ChargePayCallback() {
			public void result(boolean success, JSONObject params) {
				result[0] = params;
			}
		};
		// "continue" = "0" stops the chain and answers the caller with the SDK's message.
		SdkHelper.mChargeData.put("stop", new JSONObject().put("className", PaymentTest.class.getName())
				.put("chargeInfo", SdkHelper.mChargeData.getJSONObject("sms").getJSONObject("chargeInfo")));
		SdkHelper.mArrayChargeTypes = new String[]{ "stop", "sms" };
		SdkHelper.chargePayInternal(activity, 0, "1", true, false, callback);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Declined", ShadowToast.getTextOfLatestToast());
		assertEquals("stop", result[0].getString("chargeType"));
		assertEquals("Declined", result[0].getString("msg"));
		// No pay log: the chain stopped before reaching sms.
		assertNull(lastLog("PaySDK", "pay "));
		assertEquals("Declined", waitForReport("failed").get("msg"));
		// Cleared so the next waitForReport sees only this run's failure.
		GameServer.REPORTS.clear();
		// A null slot and an unknown charge ID both count as failures and the chain moves on.
		SdkHelper.mArrayChargeTypes = new String[]{ null, "sms" };
		// Charge ID 9 is absent, so both slots fail and the answer names sms, the last type.
		SdkHelper.chargePayInternal(activity, 0, "9", true, false, callback);
		assertEquals("sms", result[0].getString("chargeType"));
		assertEquals("0", result[0].getString("result"));
		waitForReport("failed");
		// With no charge types at all the answer is a client failure.
		SdkHelper.mArrayChargeTypes = null;
		// chargePay returns -1 when there are no charge types.
		assertEquals(-1, SdkHelper.chargePay(activity, "1", true, callback));
		assertEquals("客户端异常", result[0].getString("msg"));
	}
}
