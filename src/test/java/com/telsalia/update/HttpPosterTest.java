/*
 * Posts a form over HTTPS to GameServer's params.php and parses the JSON body. "1302" comes from
 * the "*" entry that every channel gets.
 */
package com.telsalia.update;

import static org.junit.Assert.assertEquals;

import com.talmevio.library.sdk.AppTestBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class HttpPosterTest extends AppTestBase {

	@Test
	public void postSendsTheFormAndReturnsTheBody() throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("channel", "sfgj_001");
		form.put("package", "com.talmevio.qmcar.sfgj");
		JSONObject body = new JSONObject(HttpPoster.getInstance().post("https://m.gamehub.example/params.php", form));
		assertEquals("1", body.getJSONObject("params").getString("1302"));
		// missing.php has no handler, so the server answers 404 and post turns that failure into
		// an empty string.
		assertEquals("a failed request gives an empty body", "",
				HttpPoster.getInstance().post("https://m.gamehub.example/missing.php", form));
	}
}
