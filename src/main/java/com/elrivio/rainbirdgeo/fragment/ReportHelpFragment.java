/*
 * Shows a help page whose only control is a close button. Clicking it posts a "menu-click"
 * notification with id "cancel" and "_must" set to "Y" to the hosting activity. onActivityCreated
 * wires the button in setupLayout, then sets the side-menu title in startFragment, and each
 * "page-selected" event sets the title again.
 */
package com.elrivio.rainbirdgeo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppDefine;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.ckpushapi.frame.RasBaseFragment;
import com.elrivio.ckpushapi.frame.RasBaseFragmentActivity;
import com.elrivio.rainbirdgeo.R;

public class ReportHelpFragment extends RasBaseFragment {
	public String TAG = "ReportHelpFragment";
	public static final int layout_fragment	= R.layout.fragment_report_help;
	
	AppMain mMain 			= AppMain.getInstance();
	AppLog	Log 			= AppLog.getInstance();
	
	ImageView iv_network_message;
	Button btn_close;
	
	/**
	 * "num" argument from newInstance, or 1 when the fragment has no arguments.
	 */
	int mNum;
	
	public ReportHelpFragment() {
	}

	// EVENT통신 : START
	//
	
	Button.OnClickListener mMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v(TAG, "id="+v.getId());
			switch (v.getId()) {
				// The close button is the only id this listener acts on.
				case R.id.btn_close:
					sendMenuClick("cancel");
				  break;			
				  
			}			
		}
	};		

	

	// UI & Setting
	public int setActionBarOn() {
		// The title text is the config value under "pg_report_help", shown through the activity's
		// side menu.
		String title 		= mMain.config.getString("pg_report_help");
		((RasBaseFragmentActivity)getActivity()).setSideMenu(title, null);		
		
		return 0;
	}

	/**
	 * Create a new instance of ReportHelpFragment, providing "num"
	 * as an argument.
	 */
	public static ReportHelpFragment newInstance(int num) {
		ReportHelpFragment f = new ReportHelpFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	void sendMenuClick(String id) {
		AppNotifyData dat = new AppNotifyData("menu-click");
		dat.setParam("id", id);
		// "_must" is "Y" here, as in LoginFragment.
		dat.setParam("_must", "Y");

		((RasBaseFragmentActivity)getActivity()).postMessage(AppDefine.NOTI_BUTTON_CLICK, dat, 0);
	}

	void startFragment(Bundle savedState) {
		setActionBarOn();
	}
	
	void updateUI() {
	}	

	void setupLayout(Bundle savedState) {
		Log.i(TAG, "setupLayout:" + savedState);

		View v = getView();

		btn_close = (Button) v.findViewById(R.id.btn_close);
		// The listener is attached here, so a click can only reach sendMenuClick after
		// onActivityCreated has run.
		btn_close.setOnClickListener(mMenuListener);
	}	

	//
	// EVENT통신 : END
	
	//
	// Fragment Life Cycle: START
	//
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		Log.i(TAG, "@onCreate:saved=" + savedState);  
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View v = inflater.inflate(layout_fragment, container, false);
		Log.i(TAG, "@onCreateView:v=" + v + ", saved=" + savedState);

		return v;
	}	

	@Override
   	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		
        Log.i(TAG, "@onActivityCreated:saved=" + savedState);
        
        // setupLayout needs the view from onCreateView; startFragment only sets the title.
        setupLayout(savedState);
        startFragment(savedState);
	}

    @Override
    public void notifyEvent(AppNotifyData n) {
		Log.d(TAG, "notifyEvent:" + n);		
		String type = n.getType();

		// Only "page-selected" is handled, refreshing the title when this page becomes current.
		if (type.equals("page-selected")) {
			setActionBarOn();			
		}
	}

    @Override
    public void onDestroy() {
    	Log.d(TAG, "@onDestroy");
    	
        super.onDestroy();
    }

	//
	// Fragment Life Cycle : END
	// 
}
