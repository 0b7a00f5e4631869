/*
 * Hooks the application's startup into SdkHelper: attachBaseContext, which Android runs before
 * onCreate, initializes it and then forwards a named call; onCreate forwards another, discarding
 * any Throwable.
 */
package com.talmevio.sogame;

import android.app.Application;
import android.content.Context;

import com.talmevio.library.sdk.SdkHelper;

public class GameApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			SdkHelper.callSdkMethod("onAppCreate", new Class<?>[] { Context.class }, new Object[] { getApplicationContext() } , false);
		} catch (Throwable t) {
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before either forwarded call, so both reach an initialized helper.
		SdkHelper.init(base);
		try {
			SdkHelper.callSdkMethod("attachBaseContext", new Class<?>[] { Context.class }, new Object[] {this}, false);
		} catch (Throwable t) {
		}
	}
}
