/*
 * Signs the user in again from the stored account as soon as the page is shown, with no input
 * form. startFragment reads socialType, userId and socialId from the current user's stored JSON
 * and calls openSignin, which sends them with a hashed config password through the protocol
 * handler. openSigninCB stores a successful reply through updateUser and posts "login-success", or
 * posts "cancel" on a network failure. Unreadable stored data posts "cancel" without sending a
 * request, and tapping the base layout also posts "cancel". setupLayout must run before
 * startFragment, since openSignin shows the wheel that setupLayout finds.
 */
package com.elrivio.rainbirdgeo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.common.AppUtil;
import com.elrivio.ckpushapi.core.AppDefine;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.ckpushapi.frame.RasBaseFragment;
import com.elrivio.ckpushapi.frame.RasBaseFragmentActivity;
import com.elrivio.rainbirdgeo.R;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.elrivio.rainbirdgeo.handler.RainbirdGeoProtocolHandler;
import com.elrivio.rainbirdgeo.model.RainbirdGeoMemberDB;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.json.JSONObject;

public class LoginFragment extends RasBaseFragment {
	public String TAG = "LoginFragment";
	public static final int layout_fragment	= R.layout.fragment_login;
	
	AppMain mMain 			= AppMain.getInstance(); 
	AppLog	Log 			= AppLog.getInstance();
	
	ProgressWheel  progress_wheel;
	RainbirdGeoProtocolHandler mAPI;
	ViewGroup layout_base;

	int mNum;
	/**
	 * Set by prepareRequest and cleared in openSigninCB. openSignin never checks it.
	 */
	boolean requestFlag 	= false;
	
	public LoginFragment() {
	}

	public void prepareRequest() 	{ progress_wheel.setVisibility(View.VISIBLE); requestFlag = true; }
	public void finishRequest() 	{ progress_wheel.setVisibility(View.GONE); requestFlag = false; }

	/**
	 * pass goes through AppUtil.getMD5, and only that result is set as the password parameter.
	 * socialType is sent as a long.
	 */
	public void openSignin(String id, String pass, String socialId, long socialType) {
		Log.d(TAG, "openSignin");
		
		AppNotifyData n = new AppNotifyData("open-signin-email");
		n.setParam("userId"	  , id);
		n.setParam("password" , AppUtil.getMD5(pass));	
		n.setParam("socialId", socialId);
		n.setParam("socialType", socialType);
		
		mAPI.setParameter(n);
		// The second argument names openSigninCB, the method that takes the reply.
		mAPI.request("openSignin", "openSigninCB", "open");
		this.prepareRequest();
	}

	public void openSigninCB(String url, JSONObject param, AjaxStatus status) {
		Log.v(TAG, "-openSigninCB=" + status.getSource() + ", statusCode=" + status.getCode());                

		try {	
			if (status.getCode()==200 && param != null) {
				Log.v(TAG, "-openSigninObject=" + param.toString());
				
				String errCode = param.getString("ckError");
				
				// On S000001 the reply goes to the activity's updateUser, which returns the member
				// record. "login-success" is posted even when that record has no user information;
				// that case only changes the log.
				if (errCode.equals("S000001")) {
					RainbirdGeoMemberDB memberDB 	= ((MainDashboardActivity)getActivity()).updateUser(param);
					if (memberDB.getUserInformation() != null) {
						Log.v(TAG, "USER LOGIN SUCCESS");
					}
					sendMenuClick("login-success");
				}
				else if (errCode.equals("E000100")) {
					Log.v(TAG, param.getString("ckMessage"));
				} else {
					Log.w(TAG, "login failed:" + param.toString());										
				}
			}
			else {
				Log.w(TAG, "#가입유무:로그인 오류:" + status.getCode());					
				// A network failure posts "cancel" before showing the error. The exception path
				// below only shows the error.
				sendMenuClick("cancel");
				((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));			
			}
		}
		catch (Exception e) {
			Log.w(TAG, "#결과 오류 :로그인 오류:" + status.getCode());		
			((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));					
		}
		
		// Runs on every outcome, so the wheel is hidden and the flag cleared.
		finishRequest();
	}
	
	//
	// EVENT통신 : START
	//
	
	void sendMenuClick(String id) {
		AppNotifyData n = new AppNotifyData("menu-click");
		n.setParam("id", id);
		// "_must" is "Y" on every click message sent from this fragment.
		n.setParam("_must", "Y");

		((RasBaseFragmentActivity)getActivity()).postMessage(AppDefine.NOTI_BUTTON_CLICK, n, 0);
	}	
	
	View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v(TAG, "id="+v.getId());
			switch (v.getId()) {
			// The only handled id is the base layout; a tap there counts as cancel.
			case R.id.layout_base:
				sendMenuClick("cancel");
				break;				
			}			
		}
	};	
	
	/**
	 * Create a new instance of LoginFragment, providing "num"
	 * as an argument.
	 */
	public static LoginFragment newInstance(int num) {
		LoginFragment f = new LoginFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}
	
	void startFragment(Bundle savedState) {
		setActionBarOn();
		mAPI = new RainbirdGeoProtocolHandler(getActivity(), this);
		try{

			// Any failure reading the stored user, including a null user or a missing key in its
			// JSON, jumps to the catch, which posts "cancel" and sends no request.
			RainbirdGeoMemberDB memberDB = ((MainDashboardActivity)getActivity()).getCurrentUser();
				
			Log.v(TAG, "What's stored ? User Info="+memberDB.toString());
			
			long socialType		= memberDB.getUserInformation().getLong("socialType");
			String userId 		= memberDB.getUserInformation().getString("userId");
			String socialId 	= memberDB.getUserInformation().getString("socialId");

			// Both branches pass the same arguments; socialType 3 changes only the log line.
			if (socialType == 3) {
				Log.v(TAG, "FACEBOOK 으로 로그인 ");
				// The password comes from the config key "open_password", not from the stored
				// user.
				openSignin(userId, mMain.config.getString("open_password"), socialId, socialType);				
			} else {
				Log.v(TAG, "일반 으로 로그인");
				openSignin(userId, mMain.config.getString("open_password"), socialId, socialType);				
			}
		} catch  (Exception e) {
				e.getStackTrace();
				Log.w(TAG, "stored user unreadable:" + e);
				sendMenuClick("cancel");
		}
	}
	
	// UI & Setting
	public int setActionBarOn() {
		String title 		= mMain.config.getString("pg_login_view");
		((RasBaseFragmentActivity)getActivity()).setSideMenu(title, null);		
		
		return 0;
	}

	void updateUI() {
	}	

	void setupLayout(Bundle savedState) {
		Log.i(TAG, "setupLayout:" + savedState);

		View v = getView();

		progress_wheel 		= (ProgressWheel) 	v.findViewById(R.id.progress_wheel);
		layout_base			= (ViewGroup) 		v.findViewById(R.id.layout_base);
		
		layout_base.setOnClickListener(mButtonClickListener);
	}	

	//
	// EVENT통신 : END
	
	//
	// Fragment Life Cycle: START
	//
		
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// "num" argument from newInstance, or 1 when there are no arguments.
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View v = inflater.inflate(layout_fragment, container, false);

		return v;
	}	

	@Override
   	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		
        Log.i(TAG, "@onActivityCreated:saved=" + savedState);
        
        setupLayout(savedState);
        // setupLayout goes first because openSignin, called from startFragment, shows the wheel
        // found there.
        startFragment(savedState);
	}

    @Override
    public void notifyEvent(AppNotifyData n) {
		Log.d(TAG, "notifyEvent:" + n);		
		String type = n.getType();

		// Only "page-selected" has an effect. "menu-click" and all other types are ignored.
		if (type.equals("page-selected")) {
			setActionBarOn();			
		}
		else if (type.equals("menu-click")) {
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
