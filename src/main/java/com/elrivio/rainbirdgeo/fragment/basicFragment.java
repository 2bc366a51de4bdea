/*
 * Shows the alarms layout with a progress wheel and follows the same lifecycle path as the web
 * view fragment, without a WebView. onCreate reads mNum from the arguments and onCreateView
 * inflates ps_fragment_alarms. onActivityCreated then looks up the progress wheel in setupLayout
 * and sets the side menu title in startFragment. notifyEvent applies that title again when a
 * page-selected notification arrives, and sendMenuClick forwards menu ids to the host activity.
 */
package com.elrivio.rainbirdgeo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppDefine;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.ckpushapi.frame.RasBaseFragment;
import com.elrivio.ckpushapi.frame.RasBaseFragmentActivity;
import com.elrivio.rainbirdgeo.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class basicFragment extends RasBaseFragment {
	public static final int layout_fragment = R.layout.ps_fragment_alarms;
	public String TAG = "AlarmsFragment";
	AppMain mMain = AppMain.getInstance();
	int mNum;
	AppLog Log = AppLog.getInstance();

	ProgressWheel progress_wheel;

	ImageView iv_network_message;

	/**
	 * Uses config key pg_alarms for the side menu title and always returns 0.
	 */
	public int setActionBarOn() {
		((RasBaseFragmentActivity) getActivity()).setSideMenu(mMain.config.getString("pg_alarms"), null);
		
		return 0;
	}

	/**
	 * Create a new instance of basicFragment, providing "num" as an
	 * argument.
	 */
	public static basicFragment newInstance(int num) {
		basicFragment f = new basicFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		// onCreate reads this value back into mNum and defaults to 1 when no arguments are set.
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
		AppNotifyData notifyData = new AppNotifyData("menu-click");
		notifyData.setParam("id", id);
		// Unlike the web view fragment's version, each notification carries _must set to Y
		// alongside the id.
		notifyData.setParam("_must", "Y");
		((RasBaseFragmentActivity) getActivity()).postMessage(AppDefine.NOTI_BUTTON_CLICK, notifyData, 0);
	}

	void startFragment(Bundle savedInstanceState) {
		
		setActionBarOn();
	}

	void setupLayout(Bundle savedInstanceState) {
		Log.i(TAG, "setupLayout:" + savedInstanceState);
		View v = getView();

		// getView is non-null here because onActivityCreated runs after onCreateView has returned
		// the inflated layout.
		progress_wheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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

	// This event is triggered soon after onCreateView().
	// Any view setup should occur here. E.g., view lookups and attaching view
	// listeners.
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.i(TAG, "@onActivityCreated:saved=" + savedInstanceState);

		// setupLayout runs first so the progress wheel is found before startFragment. This
		// fragment does not call setRetainInstance, so it is recreated on configuration changes.
		setupLayout(savedInstanceState);
		startFragment(savedInstanceState);
	}

	@Override
	public void notifyEvent(AppNotifyData notifyData) {
		Log.d(TAG, "notifyEvent:" + notifyData);
		// Notifications of any other type are only logged.
		if (notifyData.getType().equals("page-selected")) setActionBarOn();
	}

	void updateUI() {

	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "@onDestroy");
		super.onDestroy();
	}
}
