/*
 * Callback for a payment attempt: a success flag plus its JSON result parameters.
 */
package com.talmevio.library.charge;

import org.json.JSONObject;

public interface ChargePayCallback {
	void result(boolean result, JSONObject paramsResult);
}
