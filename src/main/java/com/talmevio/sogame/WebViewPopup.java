/*
 * Opens a title-less dialog holding a WebView and a progress bar from the webview_popup layout,
 * loads the URL, and hides the bar once the page finishes.
 */
package com.talmevio.sogame;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sdk.sogame.R;

public class WebViewPopup {

	/**
	 * Shows url in a dialog sized to the given shares of the screen; the progress bar shows until
	 * the page has loaded.
	 */
	public static void show(Activity activity, String url, float percentWidth, float percentHeight) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.webview_popup);
		final ProgressBar progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);
		WebView webView = (WebView) dialog.findViewById(R.id.webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(url);
		dialog.show();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The window is sized after show from the display metrics; e.g. a 1080-pixel width at 0.8
		// gives 864, and the int cast drops fractions.
		dialog.getWindow().setLayout((int) (metrics.widthPixels * percentWidth),
				(int) (metrics.heightPixels * percentHeight));
	}
}
