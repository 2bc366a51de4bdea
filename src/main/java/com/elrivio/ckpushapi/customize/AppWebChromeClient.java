/*
 * Chrome client for a WebView tagged with an id. It turns requests for new windows into navigation
 * of the same view, drives a page-load progress bar with fades, and sends the page's console
 * output to the app log.
 */
package com.elrivio.ckpushapi.customize;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.elrivio.ckpushapi.R;
import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppMain;

public class AppWebChromeClient extends WebChromeClient {

	String TAG = "WebChromeClient";
	AppMain mMain = AppMain.getInstance();
	AppLog Log = AppLog.getInstance();

	Context mContext;
	ProgressBar mProgress;
	ProgressBar mProgressInit;
	String mID;

	/**
	 * progress may be null, which turns progress display off; progressInit is optional and is
	 * shown and hidden together with progress.
	 */
	public AppWebChromeClient(Activity activity, ProgressBar progress,
			ProgressBar progressInit, String id) {

		mContext = activity;
		mProgress = progress;
		mProgressInit = progressInit;

		mID = id;
		TAG = TAG + ":" + mID;
	}

	@Override
	public boolean onCreateWindow(final WebView view, boolean isDialog,
			boolean isUserGesture, Message resultMsg) {
		Log.v(TAG, "onCreateWindow:browser open");

		// The new window is never shown: the page it opens is loaded in this view instead.
		WebView newWebView = new WebView(view.getContext());
		newWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView newView, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// resultMsg carries the transport that hands newWebView back to the WebView that asked for
		// the window. sendToTarget completes that hand-off, and returning true reports that a
		// window was created.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(newWebView);

		resultMsg.sendToTarget();
		return true;
	}

	public void onProgressChanged(WebView view, int progress) {
		if (mProgress == null) {
			return;
		}

		// Only an INVISIBLE bar is revealed here; a bar set to GONE stays hidden while its
		// progress value still updates.
		if (mProgress.getVisibility() == View.INVISIBLE) {
			if (mProgressInit != null) {
				mProgressInit.setVisibility(View.VISIBLE);
			}
			mProgress.setVisibility(View.VISIBLE);

			Animation a = AnimationUtils.loadAnimation(mContext,
					R.anim.ras_fadein_long);
			mProgress.startAnimation(a);
		}
		mProgress.setProgress(progress);
		// At 100, both bars are hidden and the fade-out plays, so a next load reporting below 100
		// shows them again through the branch above.
		if (progress >= 100) {
			if (mProgressInit != null) {
				mProgressInit.setVisibility(View.INVISIBLE);
			}
			mProgress.setVisibility(View.INVISIBLE);

			Animation a = AnimationUtils.loadAnimation(mContext,
					R.anim.ras_fadeout);
			mProgress.startAnimation(a);
		}

	}

	public boolean onConsoleMessage(ConsoleMessage cm) {
		Log.d(TAG, cm.messageLevel() + ":Line " + cm.lineNumber() + ":"
				+ cm.sourceId() + ":" + cm.message());
		// Returning true marks the console message as handled.
		return true;
	}

	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		Log.d(TAG, message + "API7::Line " + lineNumber + " of " + sourceID);
	}

}
