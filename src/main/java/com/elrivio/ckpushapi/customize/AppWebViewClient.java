/*
 * WebView client for a view tagged with an id. shouldOverrideUrlLoading sorts each link by scheme,
 * prefix and file extension: app, store, intent and media links go to other apps, and http and
 * https links load in the same view. Certificate errors are answered with a dialog that cancels
 * the load, and load errors are only logged.
 */
package com.elrivio.ckpushapi.customize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppMain;

public class AppWebViewClient extends WebViewClient {

	public String TAG = "AppWebViewClient";
	AppMain mMain = AppMain.getInstance();
	AppLog Log = AppLog.getInstance();
	String mID;
	Activity mActivity;

	public AppWebViewClient(Activity activity, String id) {
		mID = id;
		TAG = TAG + ":" + mID;

		mActivity = activity;
	}


	String checkExtension(String uri) {

		try {
			String lastUrlWord = uri.substring(uri.lastIndexOf('/') + 1);
			String[] fields = lastUrlWord.split("\\.");

			// The extension follows the last dot; a word with no dot has none (fields[1] throws).
			String extension = fields[Math.max(1, fields.length - 1)].toUpperCase();
			if (extension.startsWith("MP4")) {
				return "MP4";
			} else if (extension.startsWith("MP3")) {
				return "MP3";
			} else if (extension.startsWith("3GP")) {
				return "3GP";
			}

		} catch (Exception e) {
			return "";
		}

		return "";

	}

	@SuppressLint("DefaultLocale")
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.i(TAG, "@shouldOverideUrlLoading:try url=" + url);
		
		try {
			Context context = view.getContext();
			
			if(url.startsWith("vnd.youtube")||url.startsWith("http://www.youtube.com/watch")||url.startsWith("rtsp")){
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else if (url.startsWith("market://")) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (url.startsWith("intent://")) {
            	Log.d(TAG, "@shouldOverideUrlLoading:intent:="+Uri.parse(url));

            	Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                context.startActivity(intent);
            } else if (checkExtension(url).equals("MP4")||checkExtension(url).equals("3GP")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");
				context.startActivity(Intent.createChooser(intent, "Play with:"));
			} else if (checkExtension(url).equals("MP3")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "audio/mp3");
				context.startActivity(Intent.createChooser(intent, "Play with:"));
			} else if (url.startsWith("http://")||url.startsWith("https://")) {
				Log.d(TAG, "@shouldOverideUrlLoading:http(s):url="+url);
				view.loadUrl(url);
				return true;
			} else {
				Log.i(TAG, "@shouldOverideUrlLoading:not filtered:url="+url);
				context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
			}
		} catch (Exception e) {
			Log.i(TAG, "Exception:shouldOverideUrlLoading:"+e);
			// Returning false lets the WebView try the URL itself when no app could take it or
			// parsing failed.
			return false;
		}

		// true means the WebView does not load the URL itself, because another app or loadUrl has
		// taken it.
		return true;
	}

	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler,
			SslError error) {

		// The dialog offers no way to proceed: OK and Back both call handler.cancel, so the page
		// with the bad certificate is never loaded.
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
		dialog.setMessage("There is a problem with the SSL certificate. The page can't be opened.");
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.cancel();

			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					handler.cancel();
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});

		final AlertDialog alertDialog = dialog.create();
		alertDialog.show();

	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		Log.w(TAG, "onReceivedError::" + description);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
	}

	@Override
	public void onPageFinished(WebView view, String url) {


	}
}
