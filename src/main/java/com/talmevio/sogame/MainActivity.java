/*
 * Hosts a Cocos2d-x game and bridges its C++ layer to Android services. onCreate loads the native
 * "game" library and registers this activity as the receiver for messages from native code. It
 * then reports a first launch and initializes analytics, sub-SDKs, plugins and ads. Next it posts
 * a JSON object of device and package facts to the GL thread as an "onCreate" message. The public
 * methods taking a JSONObject serve requests from the C++ side; each reads its inputs from that
 * object and answers through its return value or later through "chargeCallback" or "advCallback"
 * messages, while lifecycle callbacks are forwarded to the SDK helper by method name with failures
 * swallowed.
 */
package com.talmevio.sogame;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;
import com.talmevio.library.adv.AdvCallback;
import com.talmevio.library.charge.ChargeHelper;
import com.talmevio.library.charge.ChargePayCallback;
import com.talmevio.library.game.GameExitCallback;
import com.talmevio.library.protocol.AsyncProtocolResponseHandler;
import com.talmevio.library.protocol.ProtocolClient;
import com.talmevio.library.sdk.SdkHelper;
import com.talmevio.library.utils.Common;
import com.talmevio.library.utils.NetworkUtils;
import com.talmevio.library.utils.PhoneUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MainActivity extends Cocos2dxActivity{
	private static final String TAG = " MainActivity";
	/**
	 * Classpath resource read by loadChannelID; the text of its <channel> element becomes the
	 * "mmchannel" value sent to the game.
	 */
	private static final String CHANNEL_FILE = "mmiap.xml";
	
	/**
	 * Created lazily on the main thread by showWaiting and reused afterwards; stopWaiting only
	 * dismisses it, so it stays null until the first showWaiting.
	 */
	protected ProgressDialog mProgressDialog = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The library must be loaded before super.onCreate and before the native jniCheckAPP call
		// below. Catching Throwable covers UnsatisfiedLinkError, and the fallback loads the
		// library by absolute path under the app's data directory.
		try {
	         System.loadLibrary("game");
	    } 
	    catch (Throwable e) {
	        String pathname = "/data/data/" + getPackageName() + "/lib/libgame.so";
	        System.load(pathname);
	    }
		super.onCreate(savedInstanceState);
		jniCheckAPP(this);
		
		//com.easyndk.classes.AndroidNDKHelper 用来跟C++通信的控制器
		AndroidNDKHelper.SetNDKReciever(this);
		
		//首次启动上报
		boolean isFirst = Common.getFirstStart(this);
		if(isFirst){
			// The flag is cleared before the "new" report is sent, so later launches skip the
			// report.
			Common.setFirstStart(this, false);
			ChargeHelper.report(this, "new", null, null, null, null, null);
		}
		
		try {
			// Forwards onCreate to the channel SDK; any failure is ignored so the rest of startup
			// still runs.
			SdkHelper.callSdkMethod("onCreate", 
					new Class<?>[]{Context.class, Bundle.class}, 
					new Object[]{this, savedInstanceState}, false);
		} catch (Exception e) {
		}
		
		//初始化友盟统计
		UMGameAgent.init(this);
		//设置友盟在线参数
		MobclickAgent.updateOnlineConfig(this);
		//调用所有子sdk的初始化方法
		SdkHelper.callAllSdkInit(this);
		//加载插件
		SdkHelper.runPlugin(this);
		//广告初始化
		advInit();
		
		//发送数据到游戏中
		sendToGame();
	}
	
	/**
	 * Calls the ad helper's init by class and method name; if that class is absent or the call
	 * fails, the error is only logged.
	 */
	private void advInit(){
		try{
			SdkHelper.callMethod("com.talmevio.adv.AdvHelper", "init", 
					new Class<?>[]{Context.class}, new Object[]{this});
		}catch(Exception e){
			Log.e(TAG, "com.talmevio.adv.AdvHelper");
		}
	}
	
	/**
	 * Fills the fields in order inside one try block. If one step throws, the later fields are
	 * skipped, but the partly filled object is still sent to the game.
	 */
	private void sendToGame(){
		final JSONObject params = new JSONObject();
		try {
			PhoneUtils.init(this);
			String mmChannel = loadChannelID(this);
			String imei = PhoneUtils.getInfo().getImei();
			// Falls back to a generated UUID when the IMEI is null or empty, so "imei" is always
			// set if this step is reached.
			if(imei == null || imei.length() == 0){
				imei = PhoneUtils.getUUId(this);
			}
			params.put("imei", imei);
			params.put("imsi", PhoneUtils.getInfo().getImsi());
			params.put("package", getPackageName());
			params.put("channel", SdkHelper.mUMChannel);
			// Only added when the channel resource exists and contains a <channel> element.
			if(mmChannel != null){
				params.put("mmchannel", mmChannel);
			}
			// -1 marks the metadata as absent; when present the number is sent as a string, e.g.
			// 80 becomes "80".
			int egameChannel = getMetaValueInt(this, "EGAME_CHANNEL", -1);
			if(egameChannel != -1){
				params.put("egamechannel", "" + egameChannel);
			}
			//增加版本号和版本名
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			String versionName = pi.versionName;
			int versionCode = pi.versionCode;
			if(versionName == null){
				versionName = "";
			}
			params.put("appver", versionName);
			params.put("appvercode", "" + versionCode);
			
			String appName 
			= pi.applicationInfo.loadLabel(getPackageManager()).toString();
			params.put("appname", appName);
			
			params.put("model", PhoneUtils.getInfo().getPhoneModel());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Posted to the GL thread so the C++ side receives the message on its render thread.
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				//传递给C++层
				AndroidNDKHelper.SendMessageWithParameters("onCreate", params);
			}
		});
	}
	
	//是否开启声音
	public int isSoundOn(JSONObject prms){
		// Sound is on by default. Packages with one of the three suffixes below always keep 1. For
		// all others, only an explicit false from the SDK's isMusicEnabled gives 0; a null result
		// or an exception keeps 1.
		int ret = 1;
		try{
			String packageName = getPackageName();
			if(packageName.endsWith(".anzhi")){
				//安智版保持默认
			}else if(packageName.endsWith(".mi")){
				//小米版保持默认
			}else if(packageName.endsWith(".kugou")){
				//酷狗版保持默认
			}else{
				Boolean result = (Boolean)SdkHelper.callSdkMethod("isMusicEnabled", new Class<?>[]{}, 
						new Object[]{}, true);
				if(result != null && !result){
					ret = 0;
				}
			}
		}catch(Exception e){
		}
		return ret;
	}
	
	//获取配置文件中的配置
	public int getConfigValueInt(JSONObject prms){
		// Both "key" and "defaultValue" must be present, or -1 is returned. For example, a
		// configured value "3" returns 3, and with no configured value and defaultValue "5" the
		// result is 5.
		try{
			String key = prms.getString("key");
			String defaultValue = prms.getString("defaultValue");
			String value = SdkHelper.getConfigValueString(this, key);
			if(value == null){
				return Integer.parseInt(defaultValue);
			}else{
				return Integer.parseInt(value);
			}
		}catch(JSONException e){
			return -1;
		}
	}
	/**
	 * Same lookup as getConfigValueInt, but returns strings and returns "" when either JSON field
	 * is missing.
	 */
	public String getConfigValueString(JSONObject prms){
		try{
			String key = prms.getString("key");
			String defaultValue = prms.getString("defaultValue");
			String value = SdkHelper.getConfigValueString(this, key);
			if(value == null){
				return defaultValue;
			}else{
				return value;
			}
		}catch(JSONException e){
			return "";
		}
	}
	public String getParamValueString(JSONObject prms){
		try{
			String key = prms.getString("key");
			String defaultValue = prms.getString("defaultValue");
			// The default is passed to the helper and is also applied here if the helper still
			// returns null.
			String value = SdkHelper.getParamValueString(this, key, defaultValue);
			if(value == null){
				return defaultValue;
			}else{
				return value;
			}
		}catch(JSONException e){
			return "";
		}
	}
	public String getSDKConfigValueString(JSONObject prms){
		try{
			String key = prms.getString("key");
			String defaultValue = prms.getString("defaultValue");
			String value = SdkHelper.getSDKConfigValueString(this, key, defaultValue);
			if(value == null){
				return defaultValue;
			}else{
				return value;
			}
		}catch(JSONException e){
			return "";
		}
	}
	
	private boolean exitWitSdk(){
		// Reads the EXIT_WITH_SDK metadata with a default of 1; any non-zero value means the SDK's
		// own exit flow is used.
		int exitWithSdk = getMetaValueInt(this, "EXIT_WITH_SDK", 1); 
		return exitWithSdk != 0;
	}

	//退出按钮调用
	public int exitGame(final JSONObject prms){
		// Returns 0 at once; the exit runs later on the UI thread. With "exit" set to "0" and SDK
		// exit enabled, the SDK handles exiting. With "2", the ad helper's exit dialog decides
		// through the callback. Every other case, including "1", "0" with SDK exit disabled,
		// unknown values, a missing field or an exception, falls through to an immediate shutdown.
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				try{
					String exit = prms.getString("exit");
					if("0".equals(exit) && exitWitSdk()){
						SdkHelper.callSdkMethod("exitGame", new Class<?>[]{Context.class}, new Object[]{MainActivity.this}, true);
						return ;
					}else{
						if("1".equals(exit)){
							//直接退出
						}else if("2".equals(exit)){
							GameExitCallback callback = new GameExitCallback(){
								@Override
								public void onExit() {
									//退出游戏操作
									Cocos2dxHelper.end();
									
									finish();
									System.exit(0);
								}

								@Override
								public void onCancel() {
									//do nothing
								}
							};
							SdkHelper.callMethod("com.talmevio.adv.AdvHelper", "exitGame", 
									new Class<?>[]{Context.class, GameExitCallback.class}, new Object[]{MainActivity.this, callback});
							return;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				// Shutdown order: stop the Cocos2d-x engine, finish the activity, then end the
				// process.
				Cocos2dxHelper.end();
				
				finish();
				
				System.exit(0);
			}
		});
		return 0;
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		
		return glSurfaceView;
	}
	
	/**
	 * Reads a resource through the context class's loader and joins the lines with no separator.
	 * Returns null when the resource is missing or reading throws.
	 */
	private static String getResFileContent(Context context, String filename) {
		String s = null;
		InputStream is = context.getClass().getClassLoader().getResourceAsStream(filename);
		if(is != null) {
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			try {
				while(br.ready()) {
					String line = br.readLine();
					sb.append(line);
				}
				br.close();
			} catch (IOException e) {
				return s;
			}
			s = sb.toString();
		}
		return s;
	}

	/**
	 * Walks the whole document, so if several <channel> elements exist, the text of the last one
	 * wins. Returns null when the resource is missing, has no such element, or fails to parse.
	 */
	private static String loadChannelID(Context context) {
		String channelID = null;
		String channleStr = getResFileContent(context, CHANNEL_FILE);
		if(channleStr != null) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

				XmlPullParser parser = factory.newPullParser();
				
				byte[] data = channleStr.getBytes();
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				parser.setInput(bais, "utf-8");

				int event = parser.getEventType();
				while(event != XmlPullParser.END_DOCUMENT) {
					switch(event) {
						case XmlPullParser.START_TAG:
							String tag = parser.getName();
							if("channel".equals(tag)) {
								channelID = parser.nextText();
							}
							break;
						default:
							break;
					}
					event = parser.next();
				}
				return channelID;
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			}
		}
		return null;
	}
	
	/**
	 * Returns the string meta-data value from the application's manifest entry. Returns null for
	 * null arguments, a missing bundle or key, or an unknown package.
	 */
	private static String getMetaValue(Context c, String key) {
		String apiKey = null;
		if(c == null || key == null) {
			return null;
		}
		try {
			ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = null;  
			if(ai != null) {
				bundle = ai.metaData;
			}
			if(bundle != null) {
				apiKey = bundle.getString(key);
			}
		} catch (NameNotFoundException e) {
		}
		return apiKey;
	}
	
	/**
	 * Returns defValue for null arguments, a missing meta-data bundle or key, or any exception
	 * during the lookup.
	 */
	private static int getMetaValueInt(Context c, String key, int defValue) {
		if(c == null || key == null) {
			return defValue;
		}
		int apiKey = defValue;
		try {
			ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = null;
			if(ai != null) {
				bundle = ai.metaData;
			}
			if(bundle != null) {
				apiKey = bundle.getInt(key, defValue);
			}
		} catch(Exception e) {
		}
		return apiKey;
	}
	
	/**
	 * Parses "defaultValue" from a string, falling back to 0 when it is absent or not numeric. An
	 * empty or missing "key" skips the lookup; for example {"key":""} returns 0.
	 */
	public int getMetaValueInt(JSONObject prms){
		String key = prms.optString("key");
		int defaultValue = 0;
		try{
			defaultValue = Integer.parseInt(prms.optString("defaultValue", "0"));
		}catch(Exception e){
		}
		if(!TextUtils.isEmpty(key)){
			return getMetaValueInt(this, key, defaultValue);
		}else{
			return defaultValue;
		}
	}

	
	//支付
	public int chargePay(final JSONObject prms){
		// The charge ID is taken from "price" first and from "chargeID" only if "price" is
		// missing; if both are absent, null is passed on.
		String chargeID = null;
		try {
			chargeID = prms.getString("price");
		} catch (JSONException e1) {
		}
		if(chargeID == null){
			try {
				chargeID = prms.getString("chargeID");
			} catch (JSONException e1) {
			}
		}
		
		try {
			String dialog = prms.getString("dialog");
			Log.i(TAG, "chargePay " + dialog);
			// "dialog" must parse as an integer, and only 1 asks for a dialog. The payment result
			// arrives later as a "chargeCallback" message, so the 0 returned only means the
			// request was issued.
			SdkHelper.chargePay(this, chargeID, 
					Integer.parseInt(dialog) == 1, new ChargePayCallback() {
				@Override
				public void result(boolean success, JSONObject params) {
					AndroidNDKHelper.SendMessageWithParameters("chargeCallback", params);
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	public int showMore(final JSONObject prms){
		try {
			SdkHelper.callSdkMethod("showMore", new Class<?>[]{Context.class}, 
					new Object[]{this}, false);
		} catch (Exception e) {
		}
		// Always returns -1, whether or not the SDK call succeeds.
		return -1;
	}
	
	//获取比百分比小的值中最大的值
	private static int getBestPercentIndex(int[] advPercent, int maxPercent){
		int currentIndex = -1;
		for(int i = advPercent.length - 1; i >= 0; --i){
			int percent = advPercent[i];
			if(percent < maxPercent && percent > 0){
				if(currentIndex < 0){
					currentIndex = i;
				}else{
					if(advPercent[currentIndex] <= percent){
						currentIndex = i;
					}
				}
			}
		}
		return currentIndex;
	}
	
	//显示广告
	public int showAdv(final JSONObject prms) {
		return SdkHelper.showAdv(this);
	}
	
	public int showFloatBanner(final JSONObject prms) {
		String top = null;
		try {
			top = prms.getString("top");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The banner goes at the top unless "top" is exactly "0"; a missing field also means top.
		// Results come back as "advCallback" messages.
		return SdkHelper.showFloatBanner(this, top == null || !"0".equals(top),
				new AdvCallback() {
			@Override
			public void result(boolean success, JSONObject params) {
				AndroidNDKHelper.SendMessageWithParameters("advCallback", params);
			}
		});
	}
	
	/**
	 * Sends app version, channel and device details to the popup service asynchronously and
	 * returns 0 before any reply arrives.
	 */
	public int requestPopup(final JSONObject prms) {
		int type = prms.optInt("type");
		PhoneUtils phoneUtils = PhoneUtils.init(this);
        ProtocolClient client = new ProtocolClient("123456");
        PackageManager pm = getPackageManager();
    	try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			client.put("ver", pi.versionName);
        	client.put("vercode", pi.versionCode);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
    	client.put("type", type);
    	client.put("package", getPackageName());
    	client.put("channel", SdkHelper.getMetaValue(this, "UMENG_CHANNEL"));
    	client.put("imei", phoneUtils.getImei());
    	client.put("imsi", phoneUtils.getImsi());
    	client.put("uuid",PhoneUtils.getUUId(this));
    	client.put("mac", phoneUtils.getMacAddress());
    	client.put("os_ver", phoneUtils.getSystemVer());
    	client.put("manufacture", phoneUtils.getManufacturer());
    	client.put("model", phoneUtils.getPhoneModel());
    	// Screen sizes come back as strings and are converted to integers for the request.
    	client.put("w", Integer.parseInt(phoneUtils.getScreenWidth()));
    	client.put("h", Integer.parseInt(phoneUtils.getScreenHeight()));
    	//获取url
    	client.asynRequest("https://m.gamehub.example/popup.php", new AsyncProtocolResponseHandler(){
    		@Override
    		public void onSuccess(String content) {
    			try{
            		JSONObject result = new JSONObject(content);
            		int code = result.optInt("code");
            		int show = result.optInt("show");
            		// A popup is shown only when the reply has code 0 and a non-zero "show"; any
            		// parse error or other throwable is logged and no popup appears.
            		if(code == 0 && show != 0){
            			final String url = result.optString("url");
            			// The width and height come from the reply as numbers; org.json's
            			// optDouble yields NaN when a field is absent.
            			final float percentWidth = (float)result.optDouble("w");
            			final float percentHeight = (float)result.optDouble("h");
            			// The WebView popup must be created on the UI thread, so it is posted from
            			// the response callback.
            			runOnUiThread(new Runnable() {
							@Override
							public void run() {
								WebViewPopup.show(MainActivity.this, url, percentWidth, percentHeight);
							}
						});
            		}
            	}catch(Throwable e){
            		Log.e("TAG", "content=" + content);
            		e.printStackTrace();
            	}
    		}
    	});
    	return 0;
    }
    
	public int showWaiting(JSONObject prms){		
		String msg = null;
		try {
			msg = prms.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A missing or empty "msg" is replaced by the default waiting text.
		if (msg == null || "".equals(msg)) {
			msg = "请稍候...";
		}
		final String msgFinal = msg;
		
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The single dialog is reused; a second call while it is showing only updates its
				// message.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(MainActivity.this);
					mProgressDialog.setIndeterminate(true);
				}
				mProgressDialog.setMessage(msgFinal);
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			}
		});
		return 0;
	}
	
	public int stopWaiting(JSONObject prms){
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Does nothing if showWaiting never ran or the dialog is already hidden.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
		return 0;
	}
	
	public int showTip(JSONObject prms){
		try {
			// A missing "tip" throws before anything is posted, so no toast appears.
			final String tip = prms.getString("tip");
			new Handler(getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this, tip, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}


	//友盟
	//与计费无关的统计事件
	public int umAgentOnEvent(final JSONObject prms){
		try{
			final String eventID = prms.getString("eventID");
			// Every key except "eventID" becomes a string attribute of the analytics event; with
			// no other keys, the overload without attributes is used.
			Iterator<?> iter = prms.keys();
			final HashMap<String, String> map = new HashMap<String, String>();
			while(iter.hasNext()){
				String key = (String)iter.next();
				if(!"eventID".equals(key)){
					map.put(key, prms.getString(key));
				}
			}
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					if(map.size() > 0){
						MobclickAgent.onEvent(MainActivity.this, eventID, map);
					}else{
						MobclickAgent.onEvent(MainActivity.this, eventID);
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	//友盟，关卡
	public int umGameLevelStart(final JSONObject prms){
		try{
			// A missing "level" is only logged; each of the three level methods forwards the same
			// field on the UI thread.
			final String level = prms.getString("level");
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					UMGameAgent.startLevel(level);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	public int umGameLevelFail(final JSONObject prms){
		try{
			final String level = prms.getString("level");
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					UMGameAgent.failLevel(level);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	public int umGameLevelFinish(final JSONObject prms){
		try{
			final String level = prms.getString("level");
			runOnUiThread(new Runnable(){
				@Override
				public void run(){
					UMGameAgent.finishLevel(level);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		return 0;
	}
	
	//检测网络状态
	public int checkNetwork(final JSONObject prms){
		// Reports network availability as 1 or 0.
		return NetworkUtils.checkNetworkAvailable(this) ? 1 : 0;
	}
	
	//native 方法
	private native int jniCheckAPP(Context prms);
	
	@Override
	public void onDestroy() {
		// The engine is stopped before the SDK receives onDestroy and before the activity's own
		// teardown.
		Cocos2dxHelper.end();
		
		try{
			SdkHelper.callSdkMethod("onDestroy", new Class<?>[]{Context.class}, new Object[]{this}, false);
		}catch(Exception e){
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Analytics and the SDK are told about resume after the superclass handles it; onPause
        // below follows the same order.
        UMGameAgent.onResume(this);
        try{
        	SdkHelper.callSdkMethod("onResume", new Class<?>[]{Context.class}, new Object[]{this}, false);
        }catch(Exception e){
        }
	}
	@Override
	protected void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
		try{
        	SdkHelper.callSdkMethod("onPause", new Class<?>[]{Context.class}, new Object[]{this}, false);
        }catch(Exception e){
        }
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        try{
        	// Forwards the request code, result code and intent so the SDK can handle results of
        	// activities it started.
        	SdkHelper.callSdkMethod("onActivityResult", new Class<?>[]{Context.class, int.class, int.class, Intent.class}, new Object[]{this, requestCode, resultCode, data}, false);
        }catch(Exception e){
        }
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
}
