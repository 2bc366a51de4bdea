/*
 * Lets the current user type a subject and a body and send them as feedback. The send button runs
 * makeOpinions, which checks that both fields are non-empty. makeFeedBack then builds an
 * "auth-make-feedback" notification with a fixed category, the title, the text and the user's id,
 * attaches the stored access token and hands it to the protocol handler. makeFeedBackCB reads the
 * reply. requestFlag and the progress wheel, toggled by prepareRequest and finishRequest, stop a
 * second send while one is outstanding. setupLayout must run before startFragment, as
 * onActivityCreated does, because sending uses the views and mAPI they set.
 */
package com.elrivio.rainbirdgeo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.elrivio.ckpushapi.common.AppLog;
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

public class FeedBackFragment extends RasBaseFragment {
	public String TAG = "DrawerMenuInquiryOfCustomerFragment";
	public static final int layout_fragment	= R.layout.fragment_feed_back;
	
	AppMain mMain 			= AppMain.getInstance(); 
	AppLog	Log 			= AppLog.getInstance();
	
	ImageView iv_network_message;
	ProgressWheel  progress_wheel;
	RainbirdGeoProtocolHandler mAPI;
	
	EditText et_title;
	EditText et_content;

	Button btn_send;
	Button btn_cancel;

	/**
	 * Fixed category id sent as the categoryId parameter with every feedback request.
	 */
	String categoryId		= "40eaa6b0be3a11e7a497ede6ca324120";
	
	/**
	 * Copy of the "num" argument given to newInstance, or 1 when the fragment has no arguments.
	 */
	int mNum;
	/**
	 * True from prepareRequest until finishRequest; makeFeedBack returns at once while it is set.
	 */
	boolean requestFlag 	= false;
	InputMethodManager 	inputMethodManager;
	
	public FeedBackFragment() {
	}
	
	/**
	 * prepareRequest and finishRequest bracket one request: the wheel appears and the guard is
	 * raised, then the callback undoes both. Both touch progress_wheel, so setupLayout must
	 * already have run.
	 */
	public void prepareRequest() 	{ progress_wheel.setVisibility(View.VISIBLE); requestFlag = true; }
	public void finishRequest() 	{ progress_wheel.setVisibility(View.GONE); requestFlag = false; }

	public void makeFeedBack(String title, String doc) {
		// Drops a send while an earlier one still awaits its callback.
		if (requestFlag) return;
		String action 		= "auth-make-feedback";
		AppNotifyData n 	= new AppNotifyData(action);
		
		try {
			// Any exception from here on, such as a failed cast or a stored user without
			// accessToken, goes to the catch, which only logs. In that case prepareRequest is
			// never reached, so the guard stays down and a retry is possible.
			RainbirdGeoMemberDB memberDB	= ((MainDashboardActivity)getActivity()).getCurrentUser();
			
			n.setParam("categoryId"			, categoryId);
			n.setParam("title"				, title);
			n.setParam("doc"				, doc);
			n.setParam("userName"			, memberDB.getUserId());


			mAPI.setParameter(n);
			
			mAPI.setAccessToken(memberDB.getUserInformation().getString("accessToken"));
			// The second argument is the name of makeFeedBackCB as a string, the method below that
			// takes the reply.
			mAPI.request("makeFeedBack", "makeFeedBackCB", "auth");
			// Reached only when every step above completed without throwing.
			prepareRequest();
		} catch (Exception e) {
			Log.e(TAG, "authReportDisaster Exception");
		}
	}

	public void makeFeedBackCB(String url, JSONObject param, AjaxStatus status) {
		Log.v(TAG, "-makeFeedBackCB=" + status.getSource() + ", statusCode=" + status.getCode());                

		try {	
			// Only HTTP 200 with a JSON body is parsed; anything else shows the network error.
			if (status.getCode()==200 && param != null) {
				Log.v(TAG, "-makeFeedBackCB=" + param.toString());
				
				String errCode = param.getString("ckError");
				
				// S000001 is the code this method treats as success: the keyboard is hidden, a
				// completion dialog is shown and the same "cancel" click as the cancel button is
				// posted. Any other code is only logged, and the typed text stays for another try.
				if (errCode.equals("S000001")) {
					hideKeyboard();
					((MainDashboardActivity)getActivity()).displayMessage(
							getContext().getString(R.string.feedback_complete_title),
							getContext().getString(R.string.feedback_complete_contents)
					);
					sendMenuClick("cancel");
				}
				else {
					Log.w(TAG, "failed:" + param.toString());										
				}
			}
			else {
				Log.w(TAG, "#가입유무:로그인 오류:" + status.getCode());									
				((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));			
			}				
		}
		catch (Exception e) {
			// Any exception here, such as a reply without ckError, is shown as the same network
			// error.
			Log.w(TAG, "#결과 오류 :로그인 오류:" + status.getCode());	
			((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));			
		}
		
		// Runs after success, failure codes and caught errors alike, so the guard is cleared and
		// the wheel hidden.
		finishRequest();
	}

	// EVENT통신 : START
	//
	
	Button.OnClickListener mMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v(TAG, "id="+v.getId());
			// Send and cancel share this listener and are told apart by view id.
			switch (v.getId()) {
				case R.id.btn_cancel:
					sendMenuClick("cancel");
				break;

				case R.id.btn_send:
					makeOpinions();
				break;
			}			
		}
	};		

	/**
	 * Checks the subject first, then the body. An empty field shows a prompt and nothing is sent.
	 * TextUtils.isEmpty only tests for null or zero length, so text of a single space passes.
	 */
	void makeOpinions() {
		if (TextUtils.isEmpty(et_title.getText().toString())) {
			((MainDashboardActivity)getActivity()).displayMessage("", "Please input subject");
		} else if (TextUtils.isEmpty(et_content.getText().toString())) {
			((MainDashboardActivity)getActivity()).displayMessage("", "Please input contents");
		} else {
			makeFeedBack(et_title.getText().toString(), et_content.getText().toString());
		}
	}

	// UI & Setting
	public int setActionBarOn() {
		// The title is looked up in the app config under "pg_feedback" and shown through the
		// activity's side menu. It runs at start and again on each "page-selected" event.
		String title 		= mMain.config.getString("pg_feedback");
		((RasBaseFragmentActivity)getActivity()).setSideMenu(title, null);		
		
		return 0;
	}

	void sendMenuClick(String id) {
		// Posts a "menu-click" notification carrying the given id as NOTI_BUTTON_CLICK. Unlike the
		// other two fragments here, it sets no "_must" parameter.
		AppNotifyData dat = new AppNotifyData("menu-click");
		dat.setParam("id", id);
		
		((RasBaseFragmentActivity)getActivity()).postMessage(AppDefine.NOTI_BUTTON_CLICK, dat, 0);
	}
	
	void startFragment(Bundle savedState) {
		setActionBarOn();
		// mAPI is created only here, after setupLayout, with this fragment passed in beside the
		// activity.
		mAPI = new RainbirdGeoProtocolHandler(getActivity(), this);
	}
	
	void updateUI() {
	}	

	void setupLayout(Bundle savedState) {
		Log.i(TAG, "setupLayout:" + savedState);

		View v = getView();

		// Loading 설정 
		progress_wheel 		= (ProgressWheel) 	v.findViewById(R.id.progress_wheel);
		et_title = (EditText) v.findViewById(R.id.et_title);
		et_content = (EditText) v.findViewById(R.id.et_content);
		// Kept for hideKeyboard, which closes the soft keyboard using et_content's window token.
		inputMethodManager = (InputMethodManager)((MainDashboardActivity)getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);

		btn_send = (Button) v.findViewById(R.id.btn_send);
		btn_send.setOnClickListener(mMenuListener);
		btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(mMenuListener);
	}

	private void hideKeyboard() {
		inputMethodManager.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
	}

	//
	// EVENT통신 : END
	
	//
	// Fragment Life Cycle: START
	//
	
	/**
	 * Create a new instance of FeedBackFragment, providing "num"
	 * as an argument.
	 */
	public static FeedBackFragment newInstance(int num) {
		FeedBackFragment f = new FeedBackFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}
		
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		Log.i(TAG, "@onCreate:saved=" + savedState);  
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		// attachToRoot is false because the framework adds the returned view to the container
		// itself.
		View v = inflater.inflate(layout_fragment, container, false);
		Log.i(TAG, "@onCreateView:v=" + v + ", saved=" + savedState);

		return v;
	}	

	@Override
   	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		
        Log.i(TAG, "@onActivityCreated:saved=" + savedState);
        
        // setupLayout goes first. getView is non-null at this point because onCreateView has
        // already returned the inflated layout.
        setupLayout(savedState);
        startFragment(savedState);
	}

    @Override
    public void notifyEvent(AppNotifyData n) {
		Log.d(TAG, "notifyEvent:" + n);		
		String type = n.getType();

		// Only "page-selected" is handled, refreshing the title; other types are ignored.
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
