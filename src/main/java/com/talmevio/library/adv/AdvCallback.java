/*
 * Callback that hands back a success flag and a JSON object of results.
 */
package com.talmevio.library.adv;

import org.json.JSONObject;

public interface AdvCallback {
	void result(boolean result, JSONObject paramsResult);
}
