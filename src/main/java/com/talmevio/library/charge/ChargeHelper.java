package com.talmevio.library.charge;

import android.content.Context;

import com.talmevio.library.protocol.AsyncProtocolResponseHandler;
import com.talmevio.library.protocol.ProtocolClient;
import com.talmevio.library.sdk.SdkHelper;
import com.talmevio.library.utils.PhoneUtils;

public class ChargeHelper {
	public static final String REPORT_URL = ProtocolClient.SERVER_URL + "report.php";

	/**
	 * Sends one event ("new", "request", "success", "failed") with its fields to the game's server;
	 * null fields go as empty values and a null handler ignores the answer.
	 */
	public static void report(Context context, String event, String goodName, String msg, String orderID,
			String price, AsyncProtocolResponseHandler handler) {
		// Each report builds a fresh client, so fields from another report never mix in.
		ProtocolClient client = new ProtocolClient("123456");
		client.put("event", event);
		client.put("package", context.getPackageName());
		client.put("channel", SdkHelper.mUMChannel);
		// The uuid is kept per install, so reports from one device stay linked across runs.
		client.put("uuid", PhoneUtils.getUUId(context));
		client.put("goodName", goodName);
		client.put("msg", msg);
		client.put("orderID", orderID);
		client.put("price", price);
		// Returns at once; the post and the handler both run on a worker thread.
		client.asynRequest(REPORT_URL, handler);
	}
}
