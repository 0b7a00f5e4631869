/*
 * Drives the launched MainActivity through its lifecycle and through the calls the game makes into
 * it: popups, the waiting dialog, tips, analytics, sound, network, more games and exit. Each test
 * starts from AppTestBase's launch, which gives the activity controller, and builds parameters
 * with json. Effects are checked through what GameServer received, Robolectric's dialog, toast,
 * WebView and network shadows, and the log lines the stub SDKs write. Those lines are counted by
 * countLogs per tag and message.
 */
package com.talmevio.sogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.sdks.pay.PaySDK;
import com.talmevio.library.sdk.AppTestBase;
import com.talmevio.library.utils.Common;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GameScreenTest extends AppTestBase {

	@Test
	public void gameScreenStartSendsDeviceInfoAndReportsFirstStart() throws Exception {
		launch();
		// The JSON the screen sends to the game under onCreate; the expected values are this test
		// app's package, channel and version.
		JSONObject info = waitForGame("onCreate");
		assertEquals("com.talmevio.qmcar.sfgj", info.getString("package"));
		assertEquals("sfgj_001", info.getString("channel"));
		assertEquals("10000000", info.getString("egamechannel"));
		assertEquals("1.0", info.getString("appver"));
		assertEquals("1", info.getString("appvercode"));
		assertEquals("Car Game", info.getString("appname"));
		// No IMEI is given to this app, so the install's id stands in.
		assertFalse(info.getString("imei").isEmpty());
		// The first start is reported to the server, whose uuid must equal the imei the game got;
		// afterwards the first-start flag is cleared.
		Map<String, String> report = waitForReport("new");
		assertEquals("com.talmevio.qmcar.sfgj", report.get("package"));
		assertEquals(info.getString("imei"), report.get("uuid"));
		assertFalse(Common.getFirstStart(app));
		assertEquals(1, countLogs("UMGameAgent", "init"));
		assertEquals(1, countLogs("MobclickAgent", "updateOnlineConfig"));
		// Two because both payment types of the channel, web and sms in GameServer's SDK_ORDER,
		// are handled by the one PaySDK class, while each analytics agent is set up once.
		assertEquals(2, countLogs("PaySDK", "onCreate"));
		assertEquals(2, countLogs("PaySDK", "init"));
	}

	@Test
	public void lifecycleIsForwardedToTheSdks() {
		ActivityController<MainActivity> controller = launch();
		controller.pause().resume();
		// The null Intent is passed on as given; the stub logs only the codes, here 7 and 1, once
		// per payment type.
		controller.get().onActivityResult(7, 1, null);
		controller.pause().stop().destroy();
		// Two pauses and two resumes, each forwarded to both payment types.
		assertEquals(2 * 2, countLogs("PaySDK", "onPause"));
		assertEquals(2 * 2, countLogs("PaySDK", "onResume"));
		assertEquals(2, countLogs("UMGameAgent", "onPause"));
		assertEquals(2, countLogs("UMGameAgent", "onResume"));
		assertEquals(2, countLogs("PaySDK", "onActivityResult 7 1"));
		assertEquals(2, countLogs("PaySDK", "onDestroy"));
		// Destroy ends the engine once, not once per SDK.
		assertEquals(1, countLogs("Cocos2dxHelper", "end"));
	}

	@Test
	public void requestPopupShowsTheAnsweredPageOnly() throws Exception {
		MainActivity activity = launch().get();
		// Type 2 has no page in GameServer.POPUPS, so its answer has show 0 and opens no dialog;
		// only type 1's notice page is shown.
		activity.requestPopup(json("{\"type\":2}"));
		activity.requestPopup(json("{\"type\":1}"));
		waitFor("popup", new Check() {
			public boolean done() {
				return null != ShadowDialog.getLatestDialog();
			}
		});
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView webView = (WebView) dialog.findViewById(com.sdk.sogame.R.id.webview);
		// The server builds this URL from the popup's page name and the posted package and
		// channel.
		assertEquals("https://m.gamehub.example/notice.html?package=com.talmevio.qmcar.sfgj&channel=sfgj_001",
				shadowOf(webView).getLastLoadedUrl());
		View progressBar = dialog.findViewById(com.sdk.sogame.R.id.progressBar);
		assertEquals(View.VISIBLE, progressBar.getVisibility());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		// The progress bar stays visible until the page reports it has finished loading.
		assertEquals(View.GONE, progressBar.getVisibility());
	}

	@Test
	public void waitingAndTips() throws Exception {
		MainActivity activity = launch().get();
		// An empty msg falls back to the default text asserted below.
		activity.showWaiting(json("{\"msg\":\"\"}"));
		waitFor("waiting", new Check() {
			public boolean done() {
				return ShadowDialog.getLatestDialog() instanceof ProgressDialog;
			}
		});
		ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		assertEquals("请稍候...", shadowOf(waiting).getMessage().toString());
		// stopWaiting dismisses the same dialog, so the check polls until it is no longer showing.
		activity.stopWaiting(json("{}"));
		waitFor("stop", new Check() {
			public boolean done() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		activity.showTip(json("{\"tip\":\"Level up\"}"));
		waitFor("tip", new Check() {
			public boolean done() {
				return "Level up".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void analyticsReachUmeng() throws Exception {
		MainActivity activity = launch().get();
		// eventID picks the event and the other key goes into the map, so the first call logs
		// {item=car} and the second, with no other keys, uses the plain onEvent.
		activity.umAgentOnEvent(json("{\"eventID\":\"shop\",\"item\":\"car\"}"));
		activity.umAgentOnEvent(json("{\"eventID\":\"start\"}"));
		activity.umGameLevelStart(json("{\"level\":\"3\"}"));
		activity.umGameLevelFail(json("{\"level\":\"3\"}"));
		activity.umGameLevelFinish(json("{\"level\":\"4\"}"));
		assertEquals(1, countLogs("MobclickAgent", "onEvent shop {item=car}"));
		assertEquals(1, countLogs("MobclickAgent", "onEvent start"));
		assertEquals(1, countLogs("UMGameAgent", "startLevel 3"));
		assertEquals(1, countLogs("UMGameAgent", "failLevel 3"));
		assertEquals(1, countLogs("UMGameAgent", "finishLevel 4"));
	}

	@Test
	public void soundNetworkAndMoreGames() throws Exception {
		MainActivity activity = launch().get();
		// isSoundOn gives 1 or 0 as PaySDK.isMusicEnabled is true or false, and accepts null
		// parameters.
		assertEquals(1, activity.isSoundOn(null));
		PaySDK.setMusicEnabled(false);
		assertEquals(0, activity.isSoundOn(null));
		assertEquals(1, activity.checkNetwork(null));
		// With no active network, checkNetwork answers 0.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(0, activity.checkNetwork(null));
		// showMore returns -1 and forwards to both payment types, hence two log lines.
		assertEquals(-1, activity.showMore(null));
		assertEquals(2, countLogs("PaySDK", "showMore"));
	}

	@Test
	public void exitGame() throws Exception {
		MainActivity sdkExit = launch().get();
		// Exit "0" hands the exit to PaySDK.exitGame, called once, and its stub finishes the
		// activity.
		sdkExit.exitGame(json("{\"exit\":\"0\"}"));
		assertTrue(sdkExit.isFinishing());
		assertEquals(1, countLogs("PaySDK", "exitGame"));
		// "1" ends at once; "2" has no ad exit helper in this build, so it ends too.
		for (String exit : new String[]{ "1", "2" }) {
			final MainActivity activity = launch().get();
			final JSONObject prms = json("{\"exit\":\"" + exit + "\"}");
			// For each of these, exitGame must return 0 and exitOf must give 0.
			assertEquals("exit " + exit, Integer.valueOf(0), exitOf(new Check() {
				public boolean done() {
					return 0 == activity.exitGame(prms);
				}
			}));
			assertTrue(activity.isFinishing());
		}
		// Two for three exits: the "0" exit, ended through PaySDK.exitGame, logs no engine end,
		// and "1" and "2" log one each.
		assertEquals(2, countLogs("Cocos2dxHelper", "end"));
	}
}
