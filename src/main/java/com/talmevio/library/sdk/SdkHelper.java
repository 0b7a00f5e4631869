/*
 * Loads payment and advertising settings at startup, then sends payment, ad, banner, splash and
 * plugin requests to SDK classes that it finds by name through reflection. init reads manifest
 * meta-data, the chargeData.txt asset and remote parameters into shared static fields. Later calls
 * such as chargePay or showAdv read those fields, so init must run before them. A payment walks
 * the ordered mArrayChargeTypes list and falls through to the next entry when a provider fails. Ad
 * calls rank mArrayAdvType by configured percent and retry at the next lower percent, with
 * outcomes returned through chained ChargePayCallback or AdvCallback instances.
 */
package com.talmevio.library.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talmevio.library.adv.AdvCallback;
import com.talmevio.library.charge.ChargeHelper;
import com.talmevio.library.charge.ChargePayCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class SdkHelper {
	private static final String TAG = "SdkHelper";

	/**
	 * Ordered payment SDK keys, split from a '|'-separated list; chargePayInternal tries them by
	 * index and treats null slots as failures. The list is replaced whenever SdkConfig answers
	 * with a new one.
	 */
	public static String[] mArrayChargeTypes = null;
	/**
	 * Ad SDK keys from the ADV_SDK meta-data value split on '|'; if that meta-data is missing, the
	 * split throws inside init's try block and this stays null.
	 */
	public static String[] mArrayAdvType = null;
	/**
	 * Parsed chargeData.txt asset. Each SDK key maps to an object with a className; payment
	 * entries also hold chargeInfo keyed by charge ID with goodName and price, and the 'default'
	 * entry maps charge IDs to integers for SdkConfig.payConfig.
	 */
	public static JSONObject mChargeData = null;
    /**
     * Null until the SdkParams listener fires with reload; after that it is not null again,
     * because an empty object replaces a null list.
     */
    public static JSONObject mPluginList = null;
	/**
	 * Activity that asked for plugins before mPluginList existed; the SdkParams listener in init
	 * serves it once and then clears it.
	 */
	private static Activity mPluginActivity = null;
	/**
	 * Must be set through setServerUrl before init, because init passes it to the SdkParams
	 * constructor.
	 */
	private static String mServerUrl = null;
    /**
     * Created in init; getParamValueString and showAdvSplash call into it, so they depend on init
     * having run.
     */
    private static SdkParams mSdkParams;
    public static SdkConfig.SdkConfigListen mSdkConfigListen;

    /**
     * Exists only when PAY_SDK_DEFAULT meta-data is present; when it exists, chargePay asks it for
     * a fresh SDK order before each payment.
     */
    static SdkConfig mSdkConfig;
    static ProgressDialog mProgressDialog;

    /**
     * UMENG_CHANNEL meta-data; used as the suffix for per-channel config keys and as the string
     * that channelprefix rules must match.
     */
    public static String mUMChannel;
    /**
     * App versionCode, checked against versioncode ranges in getValueWithRule; it stays 0 if the
     * package lookup fails.
     */
    public static int mVersionCode;

	public static void setServerUrl(String strServerUrl){
		mServerUrl = strServerUrl;
	}

	public static void init(Context context) {

        // Version lookup failures are swallowed, so the rest of init still runs with mVersionCode
        // left at 0.
        try{
            PackageManager pkManager = context.getPackageManager();
            PackageInfo pkinfo = pkManager.getPackageInfo(context.getPackageName(), 0);
            mVersionCode = pkinfo.versionCode;
        }catch (Exception e){

        }

        mUMChannel = getMetaValue(context, "UMENG_CHANNEL");
        String strPaySdk = "";
        try{
            strPaySdk = SdkHelper.getMetaValue(context, "PAY_SDK");
            // The listener may fire later. With reload true, it publishes the new plugin list and
            // runs plugins for any activity that called runPlugin before the data existed.
            mSdkParams = new SdkParams(context, mUMChannel, mServerUrl, new SdkParams.SdkParamsListen() {
                @Override
                public void OnResult(boolean reload) {
                    if (reload) {
                        mPluginList = mSdkParams.getPluginList();
                        if (mPluginActivity != null) {
                            if (mPluginList != null) {
                                SdkHelper.runPlugin(mPluginActivity);
                            }
                            mPluginActivity = null;
                        }
                        // Replacing null with an empty object makes later runPlugin calls start
                        // the plugin thread instead of queuing the activity again.
                        if (mPluginList == null) {
                            mPluginList = new JSONObject();
                        }
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }

        String strDefaultSdk;
        boolean enableSdkConfig = false;
        try {
            // When PAY_SDK_DEFAULT exists, SdkConfig decides the SDK order. Otherwise PAY_SDK
            // alone does; for example, PAY_SDK 'a|b' gives mArrayChargeTypes ['a', 'b'].
            strDefaultSdk = getMetaValue(context, "PAY_SDK_DEFAULT");
            if(null == strDefaultSdk){
                strDefaultSdk = strPaySdk;
            } else {
                enableSdkConfig = true;
            }
        } catch (Exception ex2) {
            strDefaultSdk = strPaySdk;
        }

        if(enableSdkConfig){
            mSdkConfig = new SdkConfig(context,mUMChannel,strPaySdk,strDefaultSdk);
            // The default list is installed right away, so a payment can start before initConfig
            // calls back with its result.
            mArrayChargeTypes = mSdkConfig.getDefaultSdk().split("\\|");
            mSdkConfig.initConfig(new SdkConfig.SdkConfigListen() {
                @Override
                public void onResult(String sdks) {
                    Log.e("sdk","sdk init ret="+sdks);
                    mArrayChargeTypes = sdks.split("\\|");
                }
            });
        }else{
            mArrayChargeTypes = strPaySdk.split("\\|");
        }
        try {
            mArrayAdvType = SdkHelper.getMetaValue(context, "ADV_SDK").split("\\|");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
		try {
			// A first character at or above 128 is dropped before parsing, so a leading non-ASCII
			// character does not break the JSON parse. An empty asset makes charAt throw; that is
			// caught below and mChargeData stays null.
			String chargeData = getFromAssets(context, "chargeData.txt");
			if(chargeData.charAt(0)>=128){
				mChargeData = new JSONObject(chargeData.substring(1));
			}else{
				mChargeData = new JSONObject(chargeData);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
            // An optional ad SDK class is initialised by name. Throwable is caught, so a missing
            // class or a linkage error does not abort init.
            callMethod("com.sdks.adv.BirdSDK", "init", new Class[]{ Context.class }, new Object[]{ context });
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
	}

    /**
     * Runs the plugin list on a new background thread once it is loaded. Before that, it only
     * remembers the activity so the SdkParams listener can run plugins later; only the most recent
     * waiting activity is kept.
     */
    public static void runPlugin(final Activity activity) {
        if (mPluginList != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SdkPlugin.runPluginList(activity, mPluginList);
                }
            }).start();
        } else {
            mPluginActivity = activity;
        }
    }

	/**
	 * Finds the className stored under chargeType in mChargeData and invokes its static
	 * pay(Context, String, JSONObject, ChargePayCallback), passing the whole charge data. A
	 * missing key, class or method throws, and callPay turns that into a failed result.
	 */
	public static void callMethodPay(Activity activity, String chargeType, String chargeID, ChargePayCallback chargePayCallback)
			throws Exception {
		String className = mChargeData.getJSONObject(chargeType).getString("className");
		callMethod(className, "pay", new Class[]{ Context.class, String.class, JSONObject.class, ChargePayCallback.class },
                new Object[]{ activity, chargeID, mChargeData, chargePayCallback });
	}

	/**
	 * Calls the static init(Context, JSONObject) of every listed payment SDK class. The false flag
	 * keeps the loop going past the first success, and callSdkMethod skips failures for each
	 * class.
	 */
	public static void callAllSdkInit(Activity activity) {
		try {
			callSdkMethod("init", new Class[]{ Context.class, JSONObject.class }, new Object[]{ activity, mChargeData }, false);
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds the result JSON for the caller's callback and, when isUMReport is set, reports the
	 * outcome to ChargeHelper and the analytics event. With a null paramsResult, reporting is
	 * switched off and msg becomes one of two fixed strings chosen by result. price, goodName and
	 * orderID then stay null, and JSONObject.put drops keys whose value is null.
	 */
	public static void reportCharge(Activity activity, boolean result, String chargeType, String chargeID,
                                    JSONObject paramsResult, boolean isUMReport, ChargePayCallback chargePayCallback) {
		String msg, price=null, goodName = null, orderID=null;
		if (paramsResult != null) {
			price = paramsResult.optString("price", "");
			goodName = paramsResult.optString("goodName", "");
			msg = paramsResult.optString("msg", "");
			orderID = paramsResult.optString("orderID", "");
		} else {
			isUMReport = false;
			if (result) {
				msg = "支付成功";
			} else {
				msg = "客户端异常";
			}
		}
		JSONObject paramsCallback = new JSONObject();
		try {
			paramsCallback.put("result", result ? "1" : "0");
			paramsCallback.put("msg", msg);
			paramsCallback.put("chargeType", chargeType);
			paramsCallback.put("chargeID", chargeID);

			paramsCallback.put("price", price);
			paramsCallback.put("orderID", orderID);
			paramsCallback.put("goodName", goodName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The caller's callback runs before any reporting, so a failure while reporting cannot
		// keep the caller from getting its result.
		chargePayCallback.result(result, paramsCallback);
		if (isUMReport) {
			String result1;
			String result2;
			// 'pay_success' or 'pay_failed' is the analytics event name, while 'success' or
			// 'failed' is what ChargeHelper.report receives.
			if(result){
				result1 = "success";
				result2 = "pay_success";
			}else{
				result1 = "failed";
				result2 = "pay_failed";
			}
			ChargeHelper.report(activity, result1, goodName, msg, orderID, price, null);
			Map<String,String> umParams = new HashMap<String,String>();
			umParams.put("chargeType", chargeType);
			umParams.put("goodName", goodName);
			umParams.put("reason", msg);
			callUMOnEvent(activity, result2, umParams);
		}
	}

	/**
	 * Posts the payment for chargeID to the UI thread and returns 0 at once; the outcome arrives
	 * later through finalCallback. Without an SDK list, it reports failure synchronously and
	 * returns -1.
	 */
	public static int chargePay(final Activity activity, final String chargeID, final boolean dialog,
			final ChargePayCallback finalCallback) {
		if (null != mArrayChargeTypes && mArrayChargeTypes.length > 0) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
                    // chargeDefault stays 0 when mChargeData has no 'default' entry or no integer
                    // for this chargeID.
                    int chargeDefault = 0;
                    try{
                        chargeDefault =  mChargeData.getJSONObject("default").getInt(chargeID);
                    }catch (Exception ex){

                    }

                    // With SdkConfig present, a progress dialog stays up until payConfig answers
                    // with a '|' list. That list replaces mArrayChargeTypes before the attempt
                    // starts at index 0.
                    if(null != mSdkConfig){
                        showProgressDialog(activity,"请稍后...");
                        mSdkConfig.payConfig(chargeDefault, new SdkConfig.SdkConfigListen() {
                            @Override
                            public void onResult(String sdks){
                                try{
                                    Log.e("sdk","sdk pay ret="+sdks);
                                    dismissProgressDialog(activity);
                                    mArrayChargeTypes = sdks.split("\\|");
                                    // reportRequest is true only for the first attempt, so the
                                    // pay_request event is logged once per payment; fallback
                                    // attempts pass false.
                                    chargePayInternal(activity, 0, chargeID, dialog, true, finalCallback);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }else{
                        chargePayInternal(activity, 0, chargeID, dialog, true, finalCallback);
                    }
				}
			});
			return 0;
		} else {
			Log.e("TAG", "mArrayChargeTypes null!");
			reportCharge(activity, false, "", chargeID, null, true, finalCallback);
		}
		return -1;
	}

	/**
	 * Optionally logs a pay_request analytics event and a ChargeHelper request, then calls the
	 * provider's pay method. Reporting errors are caught on their own so they cannot stop the
	 * payment. A reflection failure becomes callback.result(false, null), which makes
	 * chargePayInternal move on to the next SDK.
	 */
	private static void callPay(Activity activity, String chargeType, String chargeID,
			 String goodName,  String price,
			 ChargePayCallback callback, boolean isUMReport){
		if (isUMReport) {
			try {
				Map<String, String> umParams = new HashMap<String, String>();
				umParams.put("chargeType", chargeType);
				umParams.put("goodName", goodName);
				callUMOnEvent(activity, "pay_request", umParams);
				ChargeHelper.report(activity, "request", goodName, null, null, price, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		try {
			callMethodPay(activity, chargeType, chargeID, callback);
		} catch (Exception ex) {
			callback.result(false, null);
		}
	}

	/**
	 * True when no non-null SDK key follows index. For example, for ['a', null] and index 0 it
	 * returns true, so a failure at 'a' ends the payment.
	 */
	static boolean isChargeIndexEnd(int index){
		for (int i = index + 1; i < mArrayChargeTypes.length; i++) {
			if (null != mArrayChargeTypes[i])
				return false;
		}
		return true;
	}

	/**
	 * Tries the SDK at index and, on failure, chains to index + 1. The chain stops when one SDK
	 * succeeds, the list runs out, or a provider returns continue '0'.
	 */
	static void chargePayInternal(final Activity activity, final int index, final String chargeID,
								  final boolean dialog, final boolean reportRequest, final ChargePayCallback finalCallback) {
		// An index past the end of the current list fails without analytics reporting.
		if (index >= mArrayChargeTypes.length) {
			reportCharge(activity, false, "", chargeID, null, false, finalCallback);
			return;
		}
		final String chargeType = mArrayChargeTypes[index];
		// Success is reported at once. On a failure at the last non-null SDK, failure is reported
		// and the provider's msg, if any, is shown as a toast. Otherwise the next SDK is tried,
		// unless paramsResult sets continue to '0', which stops with failure and shows msg.
		ChargePayCallback callback = new ChargePayCallback() {
			@Override
			public void result(boolean result, JSONObject paramsResult) {
				if(result){
					reportCharge(activity, true, chargeType, chargeID, paramsResult, true, finalCallback);
				} else {
                    if(isChargeIndexEnd(index)){
                        reportCharge(activity, false, chargeType, chargeID, paramsResult, true, finalCallback);
                        if(null != paramsResult){
                            try {
                                final String msg = paramsResult.getString("msg");
                                if(null != msg && !"".equals(msg)){
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }else{
                        boolean toContinue = true;
                        if(null != paramsResult){
                            try {
                                // getString throws when 'continue' is absent, and the empty catch
                                // then leaves toContinue true. If continue is '0' but msg is
                                // missing, toContinue has already become false before the throw.
                                String toContinueValue = paramsResult.getString("continue");
                                if(null != toContinueValue){
                                    if("0".equals(toContinueValue)){
                                        toContinue = false;
                                        final String msg = paramsResult.getString("msg");
                                        if(null != msg && !"".equals(msg)) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (JSONException ex) {

                            }
                        }
                        if(toContinue) {
                            // Fallback attempts pass false for both dialog and reportRequest.
                            chargePayInternal(activity, index + 1, chargeID, false, false, finalCallback);
                        } else {
                            reportCharge(activity, false, chargeType, chargeID, paramsResult, true, finalCallback);
                        }
                    }
				}
			}
		};
		// A null slot fails through the same callback, so it either moves on to the next SDK or
		// ends the chain, just as a provider failure would.
		if(null == chargeType){
			callback.result(false, null);
			return;
		}
		try {
			final String goodName;
			final String price;
			// Missing chargeInfo or price data for chargeID also fails through the callback, with
			// an empty JSONObject. That object has no 'continue', so the chain goes on to the next
			// SDK.
			JSONObject chargeItem = mChargeData.getJSONObject(chargeType);
			JSONObject chargeInfo = chargeItem.getJSONObject("chargeInfo");
			JSONObject chargePrice = chargeInfo.getJSONObject(chargeID);
			goodName = chargePrice.getString("goodName");
			price = chargePrice.getString("price");
			// The provider call is always posted to the UI thread, whichever thread reached this
			// point.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					callPay(activity, chargeType, chargeID, goodName, price, callback, reportRequest);
				}
			});
		} catch (Exception ex) {
			Log.e(TAG, "chargeType=" + chargeType + " chargeID=" + chargeID + " failed");
			callback.result(false, new JSONObject());
		}
	}

	/**
	 * Shows a full-screen ad from the SDK at advIndex. On a failure without continue '0', it
	 * retries with the entry whose percent is highest but strictly below this one's, so each retry
	 * lowers the bound and the chain ends. For percents [30, 50, 10], it tries index 1 (50), then
	 * 0 (30), then 2 (10), then getBestPercentIndex returns -1 and it stops.
	 */
	private static void showAdvInternal(final Activity activity, final String advTypes[], final int advPercent[], final int advIndex) {
		if (advIndex >= advTypes.length) {
			return;
		}
		final int percent = advPercent[advIndex];
		final AdvCallback callback = new AdvCallback() {
			@Override
			public void result(boolean result, JSONObject paramsResult) {
				if(!result){
					boolean toContinue = true;
					if(null != paramsResult){
						try{
							String toContinueValue = paramsResult.getString("continue");
							if(null != toContinueValue){
								if("0".equals(toContinueValue))
									toContinue = false;
							}
						}catch(JSONException ex){

						}
					}
					if(toContinue) {
						int nextIndex = getBestPercentIndex(advPercent, percent);
						if (nextIndex >= 0) {
							showAdvInternal(activity, advTypes, advPercent, nextIndex);
						}
					}
				}
			}
		};
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try{
					// Lookup or reflection errors go to the same callback as a failure, so a
					// broken entry falls through to the next ad SDK.
					JSONObject chargeItem = mChargeData.getJSONObject(advTypes[advIndex]);
					String className = chargeItem.getString("className");
					callMethod(className, "showAdv", new Class[]{ Activity.class, JSONObject.class, AdvCallback.class },
							new Object[]{ activity, mChargeData,  callback });
				}catch(Exception ex){
					ex.printStackTrace();
					callback.result(false, null);
				}
			}
		});
	}

	/**
	 * Sends an analytics event through the MobclickAgent class by reflection; any failure,
	 * including the class being absent, is ignored.
	 */
	private static void callUMOnEvent(Context activity, String event, Map<String,String> umParams) {
		try {
            callMethod("com.umeng.analytics.MobclickAgent", "onEvent",
                    new Class[]{Context.class, String.class, Map.class }, new Object[]{activity, event, umParams});
        } catch (Exception ex) {
        }
	}

    /**
     * Reads an online parameter through MobclickAgent.getConfigParams. It returns null when the
     * class or method is missing or the call returns null, because toString then throws and the
     * exception is caught.
     */
    private static String getUMConfigValue(Context activity, String key) {
		String configResult = null;
		try{
			Object o = SdkHelper.callMethod("com.umeng.analytics.MobclickAgent", "getConfigParams",
					new Class[]{Context.class, String.class}, new Object[]{activity, key});
			configResult = o.toString();
		}catch(Exception ex){

		}
		return configResult;
	}

	/**
	 * Resolves an online parameter that is either plain text or a JSON array of rule objects. For
	 * an array, it returns the value of the first rule whose optional versioncode range, time
	 * window and channelprefix all match the running app, or null if no rule matches.
	 */
	private static String getValueWithRule(Context activity, String key){
        String  strValue = getUMConfigValue(activity, key);
		if(!TextUtils.isEmpty(strValue)){
			JSONArray array;
			try{
				array = new JSONArray(strValue);
			}catch(JSONException ex){
				// plain value without rules
				return strValue;
			}
			String nowTime = null, umTime, umValue, umTimeStart, umTimeEnd, umVersionCode, umChannel;
			int count = array.length();
			for(int i=0; i<count; ++i){
				JSONObject jsonItem = array.optJSONObject(i);
				if(null != jsonItem){
					// optString with a null fallback gives null for absent fields, so each absent
					// condition counts as matched.
					umValue = jsonItem.optString("value", null);
					umVersionCode = jsonItem.optString("versioncode", null);
					umTime = jsonItem.optString("time", null);
					umChannel = jsonItem.optString("channelprefix", null);
					try {
						if(null != umVersionCode){
							// A range such as '10-20' accepts mVersionCode 10 through 20
							// inclusive. A non-numeric bound throws, and the catch below skips
							// that rule.
							String[] versionArray = umVersionCode.split("-");
							if(versionArray == null || versionArray.length != 2
									|| (mVersionCode<Integer.parseInt(versionArray[0]))||(mVersionCode>Integer.parseInt(versionArray[1])))
								continue;
						}
						if(null != umTime){
							String[] timeArray = umTime.split("-");
							if(timeArray == null || timeArray.length !=2)
								continue;
							umTimeStart = timeArray[0];
							umTimeEnd = timeArray[1];
							// The current time is formatted at most once per call, and only when
							// some rule has a time window.
							if(null == nowTime){
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
								nowTime = simpleDateFormat.format(new Date());
							}
							// Times compare as strings, which orders zero-padded 'HH:mm'
							// correctly, and both ends are inclusive. '08:00-12:00' matches 09:30
							// but not 13:00; the wrapping '22:00-06:00' matches 23:15 and 05:00
							// but not 12:00.
							if(umTimeStart.compareTo(umTimeEnd) <=0){
								if(nowTime.compareTo(umTimeStart)<0 || nowTime.compareTo(umTimeEnd)>0)
									continue;
							}else{
								// range wraps past midnight
								if(nowTime.compareTo(umTimeStart)<0 && nowTime.compareTo(umTimeEnd)>0)
									continue;
							}
						}
						// A prefix 'abc' accepts channel 'abc_01'; a channel that does not start
						// with it skips the rule.
						if(null != umChannel){
							if(!mUMChannel.startsWith(umChannel))
								continue;
						}
						// The first rule that passes every check wins, even when it has no 'value'
						// and so returns null.
						return umValue;
					}catch(Exception ex){

					}
				}
			}
			return null;
		}
		return null;
	}

    /**
     * Looks up key + '_' + channel first and then the bare key, treating an empty result as
     * missing. For example, 'ad_spot_switch' on channel 'x' tries 'ad_spot_switch_x' and then
     * 'ad_spot_switch'; it returns null when neither gives a non-empty value.
     */
    public static String getConfigValueString(Context activity, String key){
        String strValue = key + "_" + mUMChannel;
        String ret = getValueWithRule(activity, strValue);
        if(ret == null || "".equals(ret)){
            ret = getValueWithRule(activity, key);
            if(ret == null || "".equals(ret))
                ret = null;
        }
        return ret;

    }

    /**
     * Maps defaultString '1' to true and anything else, null included, to false. It passes that to
     * SdkParams.judgeConfig and returns the boolean answer as '1' or '0'.
     */
    public static String getParamValueString(Context activity, String key, String defaultString){
        boolean defaultValue = false;
        if(null != defaultString && 0 == defaultString.compareTo("1"))
            defaultValue = true;
        boolean value = mSdkParams.judgeConfig(key, defaultValue);
        return value ? "1" : "0";
    }

    /**
     * Asks each payment SDK class in list order for getConfigValue(context, key, null) and returns
     * the first non-null answer, otherwise defaultValue. Classes lacking the entry or the method
     * are skipped.
     */
    public static String getSDKConfigValueString(Context activity, String key, String defaultValue){
        String ret = defaultValue;
        if (null != mArrayChargeTypes) {
            for (int i = 0; i < mArrayChargeTypes.length; i++) {
                try {
                    String sdkType = mArrayChargeTypes[i];
                    if (null != sdkType) {
                        JSONObject chargeItem = mChargeData.getJSONObject(sdkType);
                        String className = chargeItem.getString("className");
                        Object strRet = callMethod(className, "getConfigValue", new Class[]{Context.class, String.class, String.class}, new Object[]{activity, key, null});
                        if (strRet != null) {
                            ret = (String) strRet;
                            break;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        return ret;
    }

    /**
     * Posts all work to the UI thread and returns 0 immediately. Nothing is shown when
     * ad_spot_switch is missing or '0'. If the AdvHelper class loads, it takes over; otherwise
     * each ad SDK gets a percent from getConfigPercent and the highest is tried first.
     */
    public static int showAdv(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                String snPoint = getConfigValueString(activity, "ad_spot_switch");
                if (null == snPoint || "0".equals(snPoint))
                    return;
                Class<?> advHelper = null;
                try {
                    advHelper = Class.forName(CLASS_NAME_ADV_HELPER);
                } catch (ClassNotFoundException ignored) {
                }
                if (null != advHelper) {
                    try {
                        callMethod(CLASS_NAME_ADV_HELPER, "showAdv",
                                new Class[]{Context.class}, new Object[]{ activity });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (null == mArrayAdvType || mArrayAdvType.length <= 0)
                        return;
                    try {
                        final int advPercent[] = new int[mArrayAdvType.length];
                        for (int i = mArrayAdvType.length - 1; i >= 0; --i) {
                            String key = mArrayAdvType[i];
                            advPercent[i] = getConfigPercent(activity, key);
                        }
                        final int firstIndex = getBestPercentIndex(advPercent, Integer.MAX_VALUE);
                        showAdvInternal(activity, mArrayAdvType, advPercent, firstIndex);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
			}
		});
		return 0;
	}

    /**
     * Runs on the caller's thread, unlike showAdv, and also treats an empty switch value as off.
     * The provider call itself is still posted to the UI thread by showBannerInternal.
     */
    public static void showBanner(Activity activity, ViewGroup viewBanner) {
        String snPoint = getConfigValueString(activity, "ad_spot_switch");
        if (snPoint == null || "".equals(snPoint) || "0".equals(snPoint))
            return;
        if (mArrayAdvType == null || mArrayAdvType.length <= 0)
            return;
        try {
            final int advPercent[] = new int[mArrayAdvType.length];
            for (int i = mArrayAdvType.length - 1; i >= 0; --i) {
                String key = mArrayAdvType[i];
                advPercent[i] = getConfigPercent(activity, key);
            }
            final int firstIndex = getBestPercentIndex(advPercent, Integer.MAX_VALUE);
            showBannerInternal(activity, viewBanner, mArrayAdvType, advPercent, firstIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same descending-percent fallback as showAdvInternal, calling the provider's
     * showBanner with the target view group and a fixed true flag. A success ends the chain
     * without notifying anyone.
     */
    private static void showBannerInternal(final Activity activity, final ViewGroup viewBanner, final String advTypes[],
                                           final int advPercent[], final int advIndex) {
        if (advIndex >= advTypes.length) {
            return;
        }
        final int percent = advPercent[advIndex];
        final AdvCallback callback = new AdvCallback() {
            @Override
            public void result(boolean result, JSONObject paramsResult) {
                if (!result) {
                    boolean toContinue = true;
                    if (null != paramsResult) {
                        try {
                            String toContinueValue = paramsResult.getString("continue");
                            if (toContinueValue != null) {
                                if ("0".equals(toContinueValue))
                                    toContinue = false;
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                    if (toContinue) {
                        int nextIndex = getBestPercentIndex(advPercent, percent);
                        if (nextIndex >= 0) {
                            showBannerInternal(activity, viewBanner, advTypes, advPercent, nextIndex);
                        }
                    }
                }
            }
        };
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject chargeItem = mChargeData.getJSONObject(advTypes[advIndex]);
                    String className = chargeItem.getString("className");
                    callMethod(className, "showBanner", new Class[]{Activity.class, ViewGroup.class, JSONObject.class, boolean.class, AdvCallback.class},
                            new Object[]{activity, viewBanner, mChargeData, true, callback });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.result(false, null);
                }
            }
        });
    }

    /**
     * Uses the same fallback as showAdvInternal, but forwards a success to finalCallback as {type:
     * 'banner', result: '1'}. When the whole chain fails, finalCallback is not called.
     */
    private static void showFloatBannerInternal(final Activity activity, final boolean bTop, final String advTypes[], final int advPercent[], final int advIndex,
                                                final AdvCallback finalCallback) {
        if (advIndex >= advTypes.length) {
            return;
        }
        final int percent = advPercent[advIndex];
        final AdvCallback callback = new AdvCallback() {
            @Override
            public void result(boolean result, JSONObject paramsResult) {
                if (!result) {
                    boolean toContinue = true;
                    if (null != paramsResult) {
                        try {
                            String toContinueValue = paramsResult.getString("continue");
                            if (toContinueValue != null) {
                                if ("0".equals(toContinueValue))
                                    toContinue = false;
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                    if (toContinue) {
                        int nextIndex = getBestPercentIndex(advPercent, percent);
                        if (nextIndex >= 0) {
                            showFloatBannerInternal(activity, bTop, advTypes, advPercent, nextIndex, finalCallback);
                        }
                    }
                } else {
                    JSONObject paramsCallback = new JSONObject();
                    try {
                        paramsCallback.put("type", "banner");
                        paramsCallback.put("result", "1");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    finalCallback.result(true, paramsCallback);
                }
            }
        };
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject chargeItem = mChargeData.getJSONObject(advTypes[advIndex]);
                    String className = chargeItem.getString("className");
                    callMethod(className, "showFloatBanner", new Class[]{Activity.class, JSONObject.class, boolean.class, AdvCallback.class},
                            new Object[]{activity, mChargeData, bTop, callback });
                } catch (Exception ex) {
                    callback.result(false, null);
                }
            }
        });
    }

    /**
     * Runs on the UI thread and returns 0 at once. It returns early when ads are switched off,
     * when there are no ad SDKs, or when no SDK has a positive percent.
     */
    public static int showFloatBanner(Activity activity, final boolean bTop, final AdvCallback finalCallback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                String snPoint = getConfigValueString(activity, "ad_spot_switch");
                if (null == snPoint || "0".equals(snPoint))
                    return;
                if (null == mArrayAdvType || mArrayAdvType.length <= 0)
                    return;
                try {
                    final int advPercent[] = new int[mArrayAdvType.length];
                    for (int i = mArrayAdvType.length - 1; i >= 0; --i) {
                        String key = mArrayAdvType[i];
                        advPercent[i] = getConfigPercent(activity, key);
                    }
                    final int firstIndex = getBestPercentIndex(advPercent, Integer.MAX_VALUE);
                    if (firstIndex < 0)
                        return;
                    showFloatBannerInternal(activity, bTop, mArrayAdvType, advPercent, firstIndex, finalCallback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
			}
		});
        return 0;
    }

    /**
     * Starts the given activity and finishes the current one; the splash paths use it to leave the
     * splash screen.
     */
    private static void showActivity(Activity activity, Class<?> splashNextActivity){
        Intent intent = new Intent();
        intent.setClass(activity, splashNextActivity);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Tries splash SDKs in descending percent order. It opens splashNextActivity on success, when
     * advIndex runs past the list, or when no lower percent remains. After a failure with continue
     * '0', no navigation happens here.
     */
    private static void showAdvSplashInternal(final Activity activity, final ViewGroup viewGroup, final Class<?> splashNextActivity,
                                              final String advTypes[], final int advPercent[], final int advIndex) {
        if (advIndex >= advTypes.length) {
            showActivity(activity, splashNextActivity);
            return;
        }
        final int percent = advPercent[advIndex];
        final AdvCallback callback = new AdvCallback() {
            @Override
            public void result(boolean result, JSONObject paramsResult) {
                if (!result) {
                    boolean toContinue = true;
                    if (null != paramsResult) {
                        try {
                            String toContinueValue = paramsResult.getString("continue");
                            if (toContinueValue != null) {
                                if ("0".equals(toContinueValue))
                                    toContinue = false;
                            }
                        } catch (JSONException ignored) {
                        }
                    }
                    if (toContinue) {
                        int nextIndex = getBestPercentIndex(advPercent, percent);
                        if (nextIndex >= 0) {
                            showAdvSplashInternal(activity, viewGroup, splashNextActivity, advTypes, advPercent,  nextIndex);
                        } else {
                            showActivity(activity, splashNextActivity);
                        }
                    }
                } else {
                    showActivity(activity, splashNextActivity);
                }
            }
        };
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject chargeItem = mChargeData.getJSONObject(advTypes[advIndex]);
                    String className = chargeItem.getString("className");
                    callMethod(className, "showAdvSplash", new Class[]{Activity.class, ViewGroup.class, JSONObject.class, Class.class, AdvCallback.class},
                            new Object[]{activity, viewGroup, mChargeData, splashNextActivity, callback });
                } catch (Exception ex) {
                    callback.result(false, null);
                }
            }
        });
    }

    /**
     * Each early exit goes straight to splashNextActivity: ads switched off, no ad SDKs, no
     * positive percent, or an exception. That way the splash screen does not stay put on those
     * paths.
     */
    public static int showAdvSplash(Activity activity, final ViewGroup viewGroup, final Class<?> splashNextActivity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                mSdkParams.judgeConfig("1302", false);
                String snPoint = getConfigValueString(activity, "ad_spot_switch");
                if (null == snPoint || "0".equals(snPoint)) {
                    showActivity(activity, splashNextActivity);
                    return;
                }
                if (null == mArrayAdvType || mArrayAdvType.length <= 0){
                    showActivity(activity, splashNextActivity);
                    return;
                }
                try {
                    final int advPercent[] = new int[mArrayAdvType.length];
                    for (int i = mArrayAdvType.length - 1; i >= 0; --i) {
                        String key = mArrayAdvType[i];
                        advPercent[i] = getConfigPercent(activity, key);
                    }
                    final int firstIndex = getBestPercentIndex(advPercent, Integer.MAX_VALUE);
                    if (firstIndex < 0) {
                        showActivity(activity, splashNextActivity);
                        return;
                    }
                    showAdvSplashInternal(activity, viewGroup, splashNextActivity, mArrayAdvType, advPercent, firstIndex );
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showActivity(activity, splashNextActivity);
                }
			}
		});
        return 0;
    }

    /**
     * Invokes methodName on each payment SDK class in list order and swallows exceptions per
     * class. With finishInvokeWhenSuccess true, it returns the result of the first call that did
     * not throw, even if that result is null. Otherwise it calls every class and returns null.
     */
    public static Object callSdkMethod(String methodName, Class<?>[] parameterTypes, Object[] args, boolean finishInvokeWhenSuccess)
			throws NoSuchMethodException {
		if (null != mArrayChargeTypes) {
			for (int i = 0; i < mArrayChargeTypes.length; i++) {
				try {
					String sdkType = mArrayChargeTypes[i];
					if (null != sdkType) {
						JSONObject chargeItem = mChargeData.getJSONObject(sdkType);
						String className = chargeItem.getString("className");
						Object result = callMethod(className, methodName, parameterTypes, args);
						if(finishInvokeWhenSuccess)
							return result;
					}
				} catch (Exception ex) {
				}
			}
		}
		return null;
	}

	/**
	 * Invokes a public static method by class name and exact parameter types, with null as the
	 * receiver. Errors from Class.forName and getMethod propagate, and exceptions thrown by the
	 * target arrive wrapped in InvocationTargetException.
	 */
	public static Object callMethod(String className, String methodName, Class<?>[] parameterTypes, Object[] args)
			throws NoSuchMethodException, ClassNotFoundException, IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		Class<?> curClass = Class.forName(className);
		if (null != curClass) {
			Method curMethod = curClass.getMethod(methodName, parameterTypes);
			if (null != curMethod) {
				return curMethod.invoke(null, args);
			}
		}
		throw new ClassNotFoundException();
	}

	/**
	 * Returns the index of the largest percent that is positive and strictly below maxPercent, or
	 * -1 if there is none. Scanning from the end with <= gives ties to the lowest index. For
	 * example, [20, 40, 40] gives 1 with Integer.MAX_VALUE and 0 with 40.
	 */
	private static int getBestPercentIndex(int[] advPercent, int maxPercent) {
		int index = -1;
		for (int i = advPercent.length - 1; i >= 0; --i) {
			int curPercent = advPercent[i];
			if (curPercent < maxPercent && curPercent > 0) {
				if (index < 0) {
					index = i;
				} else {
					if (advPercent[index] <= curPercent) {
						index = i;
					}
				}
			}
		}
		return index;
	}

	/**
	 * Returns the weight for an SDK key. If its mChargeData entry names a 'config' key, the online
	 * value under that key is parsed, checking the channel-specific key first. Otherwise a
	 * 'default' field is parsed, and with neither the result is 1; a config key without an online
	 * value also gives 1. A null key gives 0, and non-numeric text throws NumberFormatException to
	 * the caller.
	 */
	public static int getConfigPercent(Context activity, String key) {
		if (null == key)
			return 0;
		String configKey = null, configDefaultKey = null;
		try {
			JSONObject configItem = mChargeData.getJSONObject(key);
			configKey = configItem.optString("config", null);
			configDefaultKey = configItem.optString("default", null);
		} catch (JSONException ex2) {
		}
		if (null != configKey) {
			String configValue = getConfigValueString(activity, configKey);
			if (null != configValue) {
				return Integer.parseInt(configValue);
			}
		} else if (null != configDefaultKey) {
			return Integer.parseInt(configDefaultKey);
		}
		return 1;
	}

	/**
	 * Sorts the array in place by descending percent and nulls entries whose percent is 0 or less.
	 * For each position from the end, it swaps in any earlier key with a smaller percent. Percents
	 * [10, 30, 20] become [30, 20, 10].
	 */
	public static void sortArrayByConfig(Context activity, String[] orgArray) {
		for (int i = orgArray.length - 1; i >= 1; --i) {
			String curKey = orgArray[i];
			if (null == curKey)
				continue;
			int curPercent = getConfigPercent(activity, curKey);
			if (curPercent <= 0) {
				orgArray[i] = null;
				continue;
			}
			for (int j = i - 1; j >= 0; --j) {
				String key2 = orgArray[j];
				if (null == key2)
					continue;
				int compPercent = getConfigPercent(activity, key2);
				if (compPercent <= 0) {
					orgArray[j] = null;
					continue;
				}
				if (curPercent > compPercent) {
					orgArray[i] = key2;
					orgArray[j] = curKey;
					curKey = key2;
					curPercent = compPercent;
				}
			}
		}
	}

	/**
	 * Reads an application meta-data entry from the manifest as a String. Integer values go
	 * through toString, while other types and missing keys give null.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			Object curVal = metaData.get(metaKey);
			if (null == curVal) {
				apiKey = null;
			} else if (curVal instanceof String) {
				apiKey = (String) curVal;
			} else if (curVal instanceof Integer) {
				apiKey = curVal.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return apiKey;
	}

	/**
	 * Reads an int meta-data value. When the bundle exists but the key does not, Bundle.getInt
	 * returns 0 rather than defaultValue.
	 */
	public static int getMetaValueInt(Context context, String metaKey, int defaultValue) {
		Bundle metaData = null;
		int apiKey = defaultValue;
		if (context == null || metaKey == null) {
			return defaultValue;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getInt(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return apiKey;
	}

	/**
	 * When this class can be loaded, showAdv calls its static showAdv(Context) instead of ranking
	 * ad SDKs itself.
	 */
	public static final String CLASS_NAME_ADV_HELPER = "com.talmevio.adv.AdvHelper";

	/**
	 * Reads a text asset line by line and joins the lines with no separator, so newlines are
	 * dropped. It returns an empty string when the asset cannot be opened or read.
	 */
	public static String getFromAssets(Context mContext, String fileName) {
		BufferedReader bufReader = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(mContext.getResources().getAssets().open(fileName));
			bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
			return Result;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != bufReader) {
				try {
					bufReader.close();
				} catch (IOException ex) {
				}
			}
		}
		return "";
	}

	/**
	 * True only when an active network exists and reports itself available; a null context gives
	 * false.
	 */
	@SuppressWarnings("unused")
	private static boolean isNetworkConnected(Context mContext) {
		if (mContext != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

    /**
     * One dialog is shared across calls from the same activity; another activity gets a new one.
     */
    static void showProgressDialog(Activity activity, String message) {
        if (null == mProgressDialog || activity != mProgressDialog.getOwnerActivity()) {
            mProgressDialog = new ProgressDialog(activity);
            mProgressDialog.setOwnerActivity(activity);
        }
        // The message is updated even on a dialog already showing, and show is skipped in that
        // case so the dialog is not shown twice.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(message);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * The activity argument is not consulted; the shared dialog is dismissed if it is showing.
     */
    public static void dismissProgressDialog(Activity activity) {
        if ((null != mProgressDialog) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
