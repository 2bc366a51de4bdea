package com.elrivio.rainbirdgeo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.kyleduo.switchbutton.SwitchButton;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 회원가입 페이지<br>
 * 성별,생년월일을 선택하여 회원가입을 진행합니다.<br>
 *
 */
public class SignUpFragment extends RasBaseFragment implements TimePickerDialog.OnTimeSetListener,DatePickerDialog.OnDateSetListener{
	public String TAG = "SignUpFragment";
	AppMain mMain = AppMain.getInstance();

    int mNum;
	
	AppLog Log = AppLog.getInstance();

	RainbirdGeoProtocolHandler mAPI;

	/**
	 * Create a new instance of SignUpFragment, providing "num"
	 * as an argument.
	 */
	public static SignUpFragment newInstance(int num) {
		SignUpFragment f = new SignUpFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	/**
	 * When creating, retrieve this instance's number from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNum = getArguments() != null ? getArguments().getInt("num") : 1;

		Log.i(TAG, "@onCreate:saved="+savedInstanceState);
	}

    public static final int layout_fragment = R.layout.fragment_sign_up;
    ImageView iv_male;
    Button btn_male;
    ImageView iv_female;
    Button btn_female;
    TextView tv_birthday;
    Button btn_complete;
    ProgressWheel progress_wheel;
    SwitchButton sw_agreement;
    Button btn_fb_login;

    /**
     * 네트워크 연결시작할때 호출하는 메소드<p>
     * 프로그래스 바를 활성화 합니다.
     */
    public void prepareRequest() {
        progress_wheel.setVisibility(View.VISIBLE);
    }

    /**
     * 네트워크 연결끝날때 호출하는 메소드<p>
     * 프로그래스 바를 비활성화 합니다.
     */
    public void finishRequest() {
        progress_wheel.setVisibility(View.GONE);
    }

    /**
     * 클릭 이벤트를 처리합니다.<br>
     * iv_male, iv_female 이미지 및 btn_male, btn_female 을 누르면 각각 남자 여자를 선택합니다.<br>
     * tv_birthday를 누르면 달력이 표시되고 생년월일을 입력합니다.<br>
     * 만5세 이상만 회원가입이 가능합니다.<br>
     * 약관에 동의해 주셔야만 합니다.<p>
     */
    View.OnClickListener mMenuListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.v(TAG, "id=" + v.getId() );
            switch(v.getId()){
                case R.id.btn_male:
                case R.id.iv_male:
                    iv_male.setSelected(true);
                    btn_male.setSelected(true);
                    iv_female.setSelected(false);
                    btn_female.setSelected(false);
                    break;
                case R.id.btn_female:
                case R.id.iv_female:
                    iv_female.setSelected(true);
                    btn_female.setSelected(true);
                    iv_male.setSelected(false);
                    btn_male.setSelected(false);
                    break;
                case R.id.tv_birthday:
                    calendarPicker();
                    break;

                case R.id.btn_complete:
                    String gender = "M";
                    //성별 선택 확인
                    if(!iv_male.isSelected()&& !iv_female.isSelected()) {
                        ((MainDashboardActivity)getActivity()).displayWarningMessage(getResources().getString(R.string.sign_up_gender_warning));
                        return;
                    }else{
                        if(iv_female.isSelected()){
                            gender = "F";
                        }
                        Log.v(TAG, "성별 선택 남자="+iv_male.isSelected()+", 여자="+iv_female.isSelected());
                    }
                    long age = (System.currentTimeMillis()/1000 - unixTime )/(60*60*24*365);
                    Log.v(TAG, "유저 선택된 나이="+age);
                    //나이 확인
                    if(age < 5){
                        ((MainDashboardActivity)getActivity()).displayWarningMessage(getResources().getString(R.string.sign_up_age_warning));
                        return;
                    }
                    //약관 동의 확인
                    if(!sw_agreement.isChecked()){
                        ((MainDashboardActivity)getActivity()).displayWarningMessage(getResources().getString(R.string.sign_up_agree_warning));
                        return;
                    }
                    String id = "";
                    id = ((MainDashboardActivity)getActivity()).getDeviceUUID();

                    Log.v(TAG, "유저 가입 정보=유저 아이디(device uuid)="+id+", gender="+gender+", birthday="+unixTime );
                    String pass = mMain.config.getString("open_password");
                    //회원가입 진행.
                    openSignup(id, pass, gender, unixTime);

                    break;
                case R.id.btn_fb_login:
                    //페이스북 로그인 가능한지 여부 체크.
                    ((MainDashboardActivity)getActivity()).startFacebookLogin();
            }

        }
    };
	
	/*
	 * 메뉴 클릭 이벤트를 처리 
	 */
	void sendMenuClick(String id)
	{
		AppNotifyData data = new AppNotifyData("menu-click");
		data.setParam("id", id);
		data.setParam("_must", "Y");
		((RasBaseFragmentActivity)getActivity()).postMessage(AppDefine.NOTI_BUTTON_CLICK, data, 0);		
	}	
	
	/*
	 * 메뉴 타이틀바를 보여준다. 
	 */
	public int setActionBarOn()
	{
		((RasBaseFragmentActivity)getActivity()).setSideMenu(mMain.config.getString("pg_sign_up"), null);

		return 0;
	}
	
	void startFragment(Bundle savedInstanceState)
	{
		setActionBarOn();
		
	  	mAPI = new RainbirdGeoProtocolHandler(getActivity(), this);
	  	
	  	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	  	      if (!(((MainDashboardActivity)getActivity()).canAccessLocation()) ||
	  	      	  		!(((MainDashboardActivity)getActivity()).canAccessContacts()) ) {
	  	            ((MainDashboardActivity)getActivity()).requestPermissions(MainDashboardActivity.INITIAL_PERMS, MainDashboardActivity.INITIAL_REQUEST);
	  	      }
	  	 }
	}

	void setupLayout(Bundle savedInstanceState)
	{
		Log.i(TAG, "setupLayout:"+savedInstanceState);
		View layout = getView();
        progress_wheel = (ProgressWheel)layout.findViewById(R.id.progress_wheel);

        iv_male = (ImageView)layout.findViewById(R.id.iv_male);
        btn_male = (Button)layout.findViewById(R.id.btn_male);
        iv_male.setOnClickListener(mMenuListener);
        btn_male .setOnClickListener(mMenuListener);

        iv_female = (ImageView)layout.findViewById(R.id.iv_female);
        btn_female = (Button)layout.findViewById(R.id.btn_female);
        iv_female.setOnClickListener(mMenuListener);
        btn_female.setOnClickListener(mMenuListener);

        tv_birthday = (TextView)layout.findViewById(R.id.tv_birthday);
        tv_birthday.setOnClickListener(mMenuListener);

        sw_agreement = (SwitchButton)layout.findViewById(R.id.sw_agreement);
        sw_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.v(TAG, "Switch Button isChecked="+isChecked);
            }
        });

        btn_complete = (Button)layout.findViewById(R.id.btn_complete);
        btn_complete.setOnClickListener(mMenuListener);
        //원하는 스타일로 세팅
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String strDate = fmt.format(date);

        tv_birthday.setText(strDate);

        unixTime = System.currentTimeMillis()/ 1000;
        btn_fb_login = (Button)layout.findViewById(R.id.btn_fb_login);
        btn_fb_login.setOnClickListener(mMenuListener);
	}

    /**
     * public void openSignup(String id , long type) 메소드<p>
     *
     * 등록되지 않은 소셜 아이디로 회원가입을 진행합니다.<p>
     *
     * @param id  소셜ID
     * @param type 소셜 타입
     * @see #isExistSocialIdCB(String, org.json.JSONObject , com.androidquery.callback.AjaxStatus )
     * @see #openSignup(String, String, String, long)
     */
    public void openSignup(String id , long type)
    {
        Log.d(TAG, "openSignup");
        mMain.gv.DBHelper.upsert_registry_safe("alarm", "2");

        AppNotifyData data = new AppNotifyData("open-signup");
        data.setParam("userId", id);

        data.setParam("password", AppUtil.getMD5(mMain.config.getString("open_password")));
        data.setParam("socialId", id);
        data.setParam("socialType", type);

        mAPI.setParameter(data);

        mAPI.request("openSignup", "openSignupCB", "open");

        prepareRequest();
    }
    /**
     * public void openSignup(String id, String pass, String gender, long birthday) 메소드<p>
     * 이 메소드는 회원가입이 진행됩니다.<br>
     * @param id 유저 ID
     * @param pass 로그인 비밀번호.
     * @param gender 유저 성별선택
     * @param birthday 유저 생년월일 (유닉스타임, 초)
     * @see #openSignupCB(String, org.json.JSONObject, com.androidquery.callback.AjaxStatus)
     * @see #openSignup(String, long)
     */
    public void openSignup(String id, String pass, String gender, long birthday)
    {
    	Log.d(TAG, "openSignup");
    	mMain.gv.DBHelper.upsert_registry_safe("alarm", "2");

    	AppNotifyData data = new AppNotifyData("open-signup");
    	data.setParam("userId", id);
    	
    	data.setParam("password", AppUtil.getMD5(pass));
    	data.setParam("gender", gender);
    	data.setParam("birthday", birthday);
    	
    	mAPI.setParameter(data);    
 
    	mAPI.request("openSignup", "openSignupCB", "open");

    	prepareRequest();    	
    }
    
    /**
     * public void openSignupCB(String url, JSONObject jo, AjaxStatus status) 메소드<br>
     * 
     * 회원 가입 콜백 메소드 입니다.<br>
     * 성공하면 로그인을 진행합니다.<br>
     * 400 응답의 오류 코드가 E000103 이면 이미 가입된 회원으로 판단하여 로그인 팝업을 표시합니다.<p>
     * 
     * @param url 요청 URL
     * @param jo 응답 데이터
     * @param status 요청 상태
     */
    public void openSignupCB(String url, JSONObject jo, AjaxStatus status)
    {
    	Log.v(TAG, "-openSignupCB=" +status.getSource()+", statusCode="+status.getCode());
    	try{

            if (status.getCode() == 200 && jo!= null) {
                Log.v(TAG, "-openSignupObject="+jo.toString());

                if(jo.getString("ckError").equals("S000001")) {
                    ((MainDashboardActivity)getActivity()).updateUser(jo);
                    Log.v(TAG, "회원 가입 성공. 로그인 합니다. 가입 구분"+jo.getLong("socialType"));
                	String id = jo.getString("userId");
                    long socialType = jo.getLong("socialType");
                    String socialId = jo.getString("socialId");
                	Log.v(TAG, "User id="+id);
					openSignin(id, mMain.config.getString("open_password"), socialId, socialType);
					((MainDashboardActivity)getActivity()).displayMessage(getString(R.string.sign_up_registered_success_title), getString(R.string.sign_up_registered_success_content));
					return; // the wheel stays until the sign-in answers

                }else{
                    Log.w(TAG, "login failed:"+jo.toString());

                }
            } else if (status.getCode() == 400 ) {

                Log.v(TAG, "statusCode="+status.getCode()+"Error message="+status.getError());
                JSONObject errorJson = new JSONObject(status.getError());
                //이미있는 유저라면 로그인을 시도한다.
                if(errorJson.getString("ckError").equals("E000103")){
                    Log.v(TAG, "기존 가입자 입니다. 로그인 팝업");
                    String deviceUUID = ((MainDashboardActivity)getActivity()).getDeviceUUID();
                    String pass =mMain.config.getString("open_password");
                    displayPopupForLogin(deviceUUID,pass,"",0);
                }else{
                    Log.e(TAG,"400 ERROR");

                }
            }
            else{
                Log.w(TAG, "#가입유무:로그인 오류:"+status.getCode());
                ((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));
            }
        }
        catch(Exception e)
        {
        	Log.w(TAG, "#결과 오류 :로그인 오류:"+status.getCode());
            ((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));
        }
    	finishRequest();
    }
    
    /**
     * public void openSignin(String id, String pass, String socialId, long socialtype) 메소드<p>
     * 이 메소드는 로그인이 진행됩니다.<br>
     * @param id  유저 ID입니다.
     * @param pass 유저 비밀번호입니다.
     * @param socialId 소셜 ID입니다.
     * @param socialtype 소셜 타입입니다.
     * @see #openSigninCB(String, org.json.JSONObject, com.androidquery.callback.AjaxStatus)
     */
    public void openSignin(final String id, String pass, String socialId, long socialtype)
    {
    	Log.d(TAG, "openSignin");

    	AppNotifyData data = new AppNotifyData("open-signin-email");
    	data.setParam("userId", id);
    	
    	data.setParam("password", AppUtil.getMD5(pass));
    	data.setParam("socialId", socialId);
    	data.setParam("socialType", socialtype);
    	
    	mAPI.setParameter(data);    
    	mAPI.request("openSignin", "openSigninCB", "open");

    	prepareRequest();    	
    }

    /**
     * public void openSigninCB(String url, JSONObject jo, AjaxStatus status) 메소드<br>
     *
     * 로그인 콜백 메소드 입니다.<br>
     * 성공하면 updateUser 메소드를 이용하여 업데이트를 합니다.
     *
     * @param url 요청 URL
     * @param jo 응답 데이터
     * @param status 요청 상태
     */
    public void openSigninCB(String url, JSONObject jo, AjaxStatus status)
    {
        Log.v(TAG, "-openSigninCB=" +status.getSource()+", statusCode="+status.getCode());
        try{

            if (status.getCode() == 200 && jo!= null) {
                Log.v(TAG, "-openSigninObject="+jo.toString());
                if(jo.getString("ckError").equals("S000001")) {
                    RainbirdGeoMemberDB geoMemeber = ((MainDashboardActivity)getActivity()).updateUser(jo);
                    if(geoMemeber.getUserInformation() != null) {
                        Log.v(TAG, "USER LOGIN SUCCESS=" +geoMemeber.getUserInformation().toString());
                    }
                    sendMenuClick("login-success");

                }else if(jo.getString("ckError").equals("E000100")){
                    Log.v(TAG, jo.getString("ckMessage"));

                }else{
                    Log.w(TAG, "login failed:"+jo.toString());

                }
            }
            else{
                Log.w(TAG, "#가입유무:로그인 오류:"+status.getCode());
                ((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));
            }
        }
        catch(Exception e)
        {
            Log.w(TAG, "#결과 오류 :로그인 오류:"+status.getCode());
            ((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));
        }
        finishRequest();
    }

    /**
     * public void isExistSocialId(String socialId, long socialType) 메소드<p>
     *
     * isExistSocialIdCB 을 호출하여 페이스북 API의 아이디가 이미 DB에
     * 저장되어 있는지 확인합니다.<br>
     * 이미 아이디가 있다면 로그인을 아니면 회원 가입을 합니다.
     * @param socialId  페이스북에서 등록된 유저ID .
     * @param socialType 소셜 타입
     * @see #isExistSocialIdCB(String, org.json.JSONObject, com.androidquery.callback.AjaxStatus)
     */
    public void isExistSocialId(String socialId, long socialType)
    {
        Log.d(TAG, "openSignup");

        AppNotifyData data = new AppNotifyData("exist-social-id");
        data.setParam("socialId", socialId);
        data.setParam("socialType", socialType);
        mAPI.setParameter(data);
        mAPI.request("isExistSocialId", "isExistSocialIdCB", "open");
        prepareRequest();
    }

    /**
     * public void isExistSocialIdCB(String url, JSONObject jo, AjaxStatus status) 메소드<br>
     *
     * isExistSocialId 함수의 콜백 메소드 입니다.<br>
     * exist가 true시 이미 존재하는 유저입니다. 로그인을 아니면 회원가입을 진행합니다.
     *
     * @param url 요청 URL
     * @param jo 응답 데이터
     * @param status 요청 상태
     *
     * @see #openSignup(String, long)
     * @see #displayPopupForLogin(String, String, String, long)
     */
    public void isExistSocialIdCB(String url, JSONObject jo, AjaxStatus status)
    {
        Log.v(TAG, "-isExistSocialIdCB=" +status.getSource()+", statusCode="+status.getCode());
        try{

            if (status.getCode() == 200 && jo!= null) {
                Log.v(TAG, "-isExistSocialIdCB Object="+jo.toString());
                String socialId = jo.getString("socialId");
                long socialType = jo.getLong("socialType");
                if(jo.getString("ckError").equals("S000001")) {
                    Log.i(TAG, "EXIST SOCIAL="+jo.getBoolean("exist") );
                    if(jo.getBoolean("exist")){
                        Log.v(TAG,"이미 존재 하는 아이디 입니다. 로그인합니다.");
                        displayPopupForLogin(socialId,mMain.config.getString("open_password"),socialId,socialType);
                    }else{
                        Log.v(TAG,"존재하지 않는 아이디 입니다. 회원 가입 시작 합니다.");
                        openSignup(socialId,socialType);
                        return; // the wheel stays until the sign-up answers
                    }

                }else if(jo.getString("ckError").equals("E000100")){
                    Log.v(TAG, jo.getString("ckMessage"));

                }else{
                    Log.w(TAG, "login failed:"+jo.toString());

                }
            }
            else{
                Log.w(TAG, "#가입유무:로그인 오류:"+status.getCode());
                ((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));
            }
        }
        catch(Exception e)
        {
            Log.w(TAG, "#결과 오류 :로그인 오류:"+status.getCode());
            ((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));
        }
        finishRequest();
    }

    /**
     * public void displayPopupForLogin(String userId, String password, String socialId, long socialType) 메소드<p>
     *
     * 이미 가입 되어 있는 회원임을 알리고,<br>
     * 확인을 누르면 로그인을 진행해 줍니다.<p>
     *
     * @param userId 유저 ID
     * @param password 유저 비밀번호
     * @param socialId 소셜 ID
     * @param socialType 소셜 타입
     * @see #openSignin(String, String, String, long)
     */
    public void displayPopupForLogin(final String userId,final String password, final String socialId, final long socialType) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        String title = getString(R.string.app_name);
        String message = getString(R.string.sign_up_exist_user);
        // 제목 및 메세지 정의

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(getString(R.string.sign_up_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 확인 버튼 클릭시 설정
                        Log.v(TAG, "Ok button pressed!");

                        openSignin(userId, password, socialId, socialType);

                    }
                });
        alertDialogBuilder.setNegativeButton(getString(R.string.sign_up_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // 취소 버튼 클릭시 설정
                        Log.v(TAG, "Cancel button pressed!");
                    }
                });
        // 다이얼로그 생성
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }



    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View v = inflater.inflate(layout_fragment, container, false);        
        Log.i(TAG, "@onCreateView:v="+v+", saved="+savedInstanceState);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	Log.i(TAG, "@onActivityCreated:saved="+savedInstanceState);
    	
    	setupLayout(savedInstanceState);
    	
    	startFragment(savedInstanceState);    	
    }

	/*
	 * 다른 액티비티나 프래그먼트에서 메시지를 전달한 경우에 호출된다.  
	 */
	@Override
	public void notifyEvent(AppNotifyData data)
	{
		Log.d(TAG, "notifyEvent:"+data);
		
		if(data.getType().equals("page-selected"))
		{
			setActionBarOn();
		}else if(data.getType().equals("facebook-login")){
                Log.v(TAG, "FACEBOOK: INFO ="+data.toString());
                isExistSocialId(data.getString("socialId"),data.getLong("socialType"));
        }

    }

    void updateUI()
    {
    }
    

    @Override
    public void onDestroy() {
        Log.d(TAG,"@onDestroy");

        super.onDestroy();
    }

    /**
     * void calendarPicker() 메소드<p>
     *
     * 달력을 기본 데이트 픽커로 표시합니다.<br>
     * 진동을 사용합니다.<p>
     *
     * @see DatePickerDialog#newInstance(com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener, int, int, int)
     * @see #onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog, int, int, int)
     */
    void calendarPicker(){
        //기본 데이트픽커 표시.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(SignUpFragment.this,now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.vibrate(true);
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");

    }
    long unixTime = 0;

    /**
     * 선택된 날짜를 유닉스타임(초)으로 저장하고 화면에 표시합니다.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {

        Log.v(TAG,"onDateSet :: Year="+year+"Month="+(monthOfYear+1)+"Day="+dayOfMonth);


        try {

            String dateString = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
            Date mDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateString);
            long timeInMilliseconds = mDate.getTime();
            unixTime = timeInMilliseconds / 1000;
            Log.v(TAG,"unixTime="+unixTime);
            Date date = new Date( unixTime * 1000L); //*1000 is to convert seconds to milliseconds
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()); // the format of your date
            String strDate = sdf.format(date);
            tv_birthday.setText(strDate);

        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {

    }


}
