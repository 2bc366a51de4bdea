/*
 * Hosts a WebView that loads a URL taken from the fragment's parameters and keeps it in step with
 * the host's lifecycle. onActivityCreated drives setup: setupLayout finds the WebView and progress
 * bars, then startFragment sets the side menu, configures the WebView through setupWebView, and
 * either restores saved history or loads the page. onResume and onPause start and stop cookie
 * syncing and resume or pause the WebView. onSaveInstanceState writes the WebView's history, and
 * onDestroy releases the WebView. tryGoBack lets the host send back presses into the page history.
 */
package com.elrivio.rainbirdgeo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppDefine;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.ckpushapi.customize.AppWebChromeClient;
import com.elrivio.ckpushapi.customize.AppWebViewClient;
import com.elrivio.ckpushapi.frame.RasBaseFragment;
import com.elrivio.ckpushapi.frame.RasBaseFragmentActivity;
import com.elrivio.rainbirdgeo.R;

import java.lang.reflect.InvocationTargetException;

public class WebViewFragment extends RasBaseFragment {
	public static final int layout_fragment = R.layout.fragment_web_view;
	public String TAG = "WebViewFragment";
	AppMain mMain = AppMain.getInstance();
	int mNum;
	AppLog Log = AppLog.getInstance();
	WebView webView;
	ProgressBar pbProgressWeb;
	ProgressBar pbInit;

	ImageView iv_network_message;

	/**
	 * Sets the host activity's side menu title from the config key pg_web_view and always returns
	 * 0; notifyEvent calls it again when a page-selected notification arrives.
	 */
	public int setActionBarOn() {
		((RasBaseFragmentActivity) getActivity()).setSideMenu(mMain.config.getString("pg_web_view"), null);
		
		return 0;
	}

	/**
	 * Create a new instance of WebViewFragment, providing "num" as an
	 * argument.
	 */
	public static WebViewFragment newInstance(int num) {
		WebViewFragment f = new WebViewFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		// onCreate reads this value back into mNum, which then tags both WebView clients.
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	View.OnClickListener mMenuListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.v(TAG, "id=" + v.getId());
			int id = v.getId();
			switch (id) {
			case R.id.rb_general_refresh:
				break;
			}
		}

	};

	void sendMenuClick(String id) {
		// Wraps the id in a menu-click notification and posts it to the host activity under
		// NOTI_BUTTON_CLICK with a final argument of 0.
		AppNotifyData notifyData = new AppNotifyData("menu-click");
		notifyData.setParam("id", id);
		((RasBaseFragmentActivity) getActivity()).postMessage(AppDefine.NOTI_BUTTON_CLICK, notifyData, 0);
	}

	void startFragment(Bundle savedInstanceState) {
		
		setActionBarOn();
		String url = null;
		// Any non-empty url parameter is used; an empty one falls back to the default site.
		if(!getParameter().getString("url").isEmpty()) url = getParameter().getString("url");
		else url = "http://www.demo-site.example";
		
		// The WebView is configured, with its clients attached, before the load or restore below,
		// so the clients see the first page.
		setupWebView(webView);
		// After a configuration change the saved history is restored in place of a fresh load.
		if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) webView.loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	void setupWebView(WebView targetView) {
		// Settings come from the webView field, so setupLayout must have filled it before this
		// runs.
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportMultipleWindows(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		// Scale 1 means one percent. Together with the wide viewport and overview mode, the page
		// opens zoomed out as far as the WebView allows.
		webView.setInitialScale(1);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		
		// setDisplayZoomControls exists only from API 11, so the call is guarded. On newer devices
		// pinch zoom works without on-screen buttons.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) ws.setDisplayZoomControls(false);
		
		ws.setDomStorageEnabled(true);
		// Passing true clears disk files as well as the memory cache, so each setup starts without
		// cached resources.
		webView.clearCache(true);	
		// Both clients get the tag HOME plus mNum; for example, HOME1 when the fragment was
		// created without arguments.
		webView.setWebViewClient(new AppWebViewClient(getActivity(), "HOME"+mNum));
		// The chrome client receives both progress bars that setupLayout looked up.
		webView.setWebChromeClient(new AppWebChromeClient((Activity) targetView.getContext(), pbProgressWeb, pbInit, "HOME"+mNum));
		
	}

	void setupLayout(Bundle savedInstanceState) {
		Log.i(TAG, "setupLayout:" + savedInstanceState);
		View v = getView();
		webView = (WebView) v.findViewById(R.id.webView);
		pbProgressWeb = (ProgressBar) v.findViewById(R.id.pb_webview);
		pbInit = (ProgressBar) v.findViewById(R.id.pb_init);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mNum defaults to 1 without arguments; newInstance always supplies them.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		Log.i(TAG, "@onCreate:saved=" + savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout.
		View v = inflater.inflate(layout_fragment, container, false);
		Log.i(TAG, "@onCreateView:v=" + v + ", saved=" + savedInstanceState);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// CookieSyncManager.createInstance runs in onActivityCreated, which comes before onResume,
		// so getInstance here has an instance to return.
		CookieSyncManager.getInstance().startSync();
		Log.v(TAG, "onResume():cookie.startSync()");
		// The WebView paused in onPause runs again.
		webView.onResume();
	}
	@Override
	public void onPause() {
		// Cookie syncing stops before the base pause, mirroring the start in onResume.
		CookieSyncManager.getInstance().stopSync();
		Log.v(TAG, "onPause():cookie.stopSyc()");

		super.onPause();
		
		Log.v(TAG, "onPause():WebView");
		// Pause the WebView via reflection; failures are ignored.
		try {
			Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(webView, (Object[]) null);
		} catch(ClassNotFoundException cnfe) {
		} catch(NoSuchMethodException nsme) {
		} catch(InvocationTargetException ite) {
		} catch(IllegalAccessException iae) {
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The history saved here is what startFragment passes to restoreState when the view is
		// recreated.
		webView.saveState(outState);
		Log.i(TAG, "@onSaveInstanceState:outState=" + outState);
	}

	// This event is triggered soon after onCreateView().
	// Any view setup should occur here. E.g., view lookups and attaching view
	// listeners.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.d(TAG, "@onActivityCreated:saved=" + savedInstanceState);
		// A retained instance survives configuration changes, so onCreate is not run again, while
		// this method runs again for each new view.
		setRetainInstance(true);

		// setupLayout must come before startFragment, which uses the webView and progress bars it
		// looks up.
		setupLayout(savedInstanceState);
		startFragment(savedInstanceState);
		
		CookieSyncManager.createInstance(getActivity());

	}

	@Override
	public void notifyEvent(AppNotifyData notifyData) {
		Log.d(TAG, "notifyEvent:" + notifyData);
		if (notifyData.getType().equals("page-selected")) setActionBarOn();
	}

	void updateUI() {

	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "@onDestroy");
		// The WebView is destroyed before the base onDestroy, so webView must not be used after
		// this point.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public boolean tryGoBack() {
		// Returns true only when the WebView had history and stepped back; false means the back
		// press was not consumed.
		boolean ret = false;
		if(webView.canGoBack()) {
			webView.goBack();
			ret = true;
		}
		return ret;
	}
}
