package com.talmevio.library.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talmevio.library.protocol.AsyncProtocolResponseHandler;
import com.talmevio.library.protocol.ProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the game's server which of the PAY_SDK types this channel uses, in which order, as an
 * "a|b" list.
 */
public class SdkConfig {
	public static final String CONFIG_URL = ProtocolClient.SERVER_URL + "sdkconfig.php";

	public interface SdkConfigListen {
		void onResult(String sdks);
	}

	private final Context mContext;
	private final String mChannel;
	private final String mPaySdk;
	private final String mDefaultSdk;
	/**
	 * Starts as the default list; only initConfig answers replace it.
	 */
	private String mSdks;

	public SdkConfig(Context context, String channel, String paySdk, String defaultSdk) {
		mContext = context;
		mChannel = channel;
		mPaySdk = paySdk;
		mDefaultSdk = defaultSdk;
		mSdks = defaultSdk;
	}

	public String getDefaultSdk() {
		return mDefaultSdk;
	}

	/**
	 * Answers the channel's list on the request's thread, and keeps it for payConfig; the default
	 * list when the request fails.
	 */
	public void initConfig(SdkConfigListen listener) {
		// -1 marks an init request: no charge is sent and the answer is kept.
		request(-1, listener);
	}

	/**
	 * Answers the list for one payment on the UI thread; the list kept so far when the request
	 * fails.
	 */
	public void payConfig(int chargeDefault, SdkConfigListen listener) {
		request(chargeDefault, listener);
	}

	private void request(final int chargeDefault, final SdkConfigListen listener) {
		ProtocolClient client = new ProtocolClient("123456");
		client.put("package", mContext.getPackageName());
		client.put("channel", mChannel);
		client.put("sdks", mPaySdk);
		// The charge goes only with payment requests, so the server can fit the list to that
		// amount.
		if (chargeDefault >= 0) {
			client.put("charge", chargeDefault);
		}
		client.asynRequest(CONFIG_URL, new AsyncProtocolResponseHandler() {
			@Override
			public void onSuccess(String content) {
				String sdks = null;
				try {
					JSONObject result = new JSONObject(content);
					// Any code but 0, a missing code included, counts as no answer.
					if (0 == result.optInt("code", -1)) {
						sdks = result.optString("sdks", null);
					}
				} catch (JSONException ex) {
				}
				// An answer always follows, even for unparsable JSON, so the listener is never
				// left waiting.
				answer(sdks, chargeDefault >= 0, listener);
			}

			@Override
			public void onFailure(Throwable error) {
				answer(null, chargeDefault >= 0, listener);
			}
		});
	}

	private void answer(String sdks, boolean forPay, final SdkConfigListen listener) {
		final String result;
		// Guards mSdks, because init and payment answers arrive on separate worker threads.
		synchronized (this) {
			if (TextUtils.isEmpty(sdks)) {
				result = mSdks;
			} else {
				result = sdks;
				// Payment answers never replace the kept list, so one charge's list does not carry
				// over to the next.
				if (!forPay) {
					mSdks = sdks;
				}
			}
		}
		if (forPay) {
			// Payment listeners run on the main thread, while init listeners run on the request's
			// worker thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onResult(result);
				}
			});
		} else {
			listener.onResult(result);
		}
	}
}
