/*
 * Drives the app's main tabbed screen: a map of hazard reports, a weather-image viewer, a phone
 * contact list, alert settings and a supporters page, with five tab icons that each show one
 * container and hide the others. onActivityCreated binds every view in setupLayout, starts the
 * map, and then creates the protocol handler used for three authenticated server calls, each
 * paired with a callback method named in its request. Reports fetched from the server are binned
 * into a grid by groupIntoGridCell, merged by getFinalArray and drawn by setMarkOnMap, with
 * classifiedGroup and finalResultArr as the scratch lists they share. Location fixes from
 * LocationManager fill myCurrentLocation, which the search, report and share actions need. Web
 * pages, phone calls, report dialogs and other screens are not opened here; they are posted to the
 * host activity as NOTI_BUTTON_CLICK messages, and notifyEvent reacts to incoming messages such as
 * login, permission and GPS results.
 */
package com.elrivio.rainbirdgeo.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.common.AppUtil;
import com.elrivio.ckpushapi.core.AppDefine;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.ckpushapi.frame.RasBaseFragment;
import com.elrivio.ckpushapi.frame.RasBaseFragmentActivity;
import com.elrivio.rainbirdgeo.R;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.elrivio.rainbirdgeo.adapter.AddressListAdapter;
import com.elrivio.rainbirdgeo.adapter.ContactListAdapter;
import com.elrivio.rainbirdgeo.custom.PlaceAutocompleteAdapter;
import com.elrivio.rainbirdgeo.ext.ContactUtil;
import com.elrivio.rainbirdgeo.handler.RainbirdGeoProtocolHandler;
import com.elrivio.rainbirdgeo.model.CKContact;
import com.elrivio.rainbirdgeo.model.CKDisaster;
import com.elrivio.rainbirdgeo.model.CKPlace;
import com.elrivio.rainbirdgeo.model.RainbirdGeoMemberDB;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.kyleduo.switchbutton.SwitchButton;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the map, location, marker and date/time picker callbacks itself, so it passes this to
 * getMapAsync, requestLocationUpdates and both picker dialogs. It must be hosted by
 * MainDashboardActivity, because many paths cast getActivity() to that class and would throw
 * ClassCastException under any other host.
 */
public class MainTabFragment extends RasBaseFragment implements OnMapReadyCallback, LocationListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Same layout resource that onCreateView inflates.
     */
    public static final int layout_fragment = R.layout.fragment_main_tab;

    public String TAG = "MainTabFragment";
    /**
     * Stores num in the argument bundle so it survives re-creation; onCreate reads it back and
     * uses 1 when no arguments exist.
     */
    public static MainTabFragment newInstance(int num) {
        MainTabFragment f = new MainTabFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }

    /**
     * Shared app singleton; its gv.DBHelper registry holds the alarm radius code and setSharedMem
     * holds the notification mode chosen in settings.
     */
    AppMain mMain = AppMain.getInstance();
    AppLog Log = AppLog.getInstance();
    /**
     * Null until startFragment runs. The auth* methods catch the exception a null handler causes
     * and only log it, so no request is sent before onActivityCreated.
     */
    RainbirdGeoProtocolHandler mAPI;

    /**
     * Called right after each server request is issued and at the start of every weather image
     * load.
     */
    public void prepareRequest() {
        progress_wheel.setVisibility(View.VISIBLE);
        requestFlag = true;
    }


    /**
     * Uses a single flag rather than a counter, so when two requests overlap, the first one to
     * finish hides the wheel while the other is still running.
     */
    public void finishRequest() {
        progress_wheel.setVisibility(View.GONE);
        requestFlag = false;
    }
    boolean requestFlag = false;

    /**
     * Posts a menu-click message carrying only an id to the host activity, with a zero last
     * argument to postMessage; popupWebView, askCallMessage and popReportFragment build the same
     * message with extra parameters.
     */
    void sendMenuClick(String id) {
        AppNotifyData d = new AppNotifyData("menu-click");
        d.setParam("id", id);
        d.setParam("_must", "Y");
        ((RasBaseFragmentActivity)getActivity()).postMessage(AppDefine.NOTI_BUTTON_CLICK, d, 0);
    }

    // ON ACTIVITY ///////////////////////////////////////////////////////////////////////////////////////////
    ImageView iv_back_logo, iv_share, iv_feedback, iv_current_location, btn_report_current_location;
    ImageView iv_tab_map, iv_tab_weather, iv_tab_contact, iv_tab_setting, iv_tab_supporter;
    Button btn_search, btn_searchCancel;
    Animation anim_fade_in, anim_fade_out;

    /**
     * The fade-in listener set up in setupLayout calls hideBackImage when it ends, so one call
     * makes the logo fade in and then fade out, and finally sets it to GONE.
     */
    private void showBackImage() {
        iv_back_logo.setVisibility(View.VISIBLE);
        iv_back_logo.startAnimation(anim_fade_in);
    }

    /**
     * Visibility is set to GONE only in the fade-out listener, after the animation finishes, so
     * the logo stays visible while it fades.
     */
    private void hideBackImage() {
        iv_back_logo.startAnimation(anim_fade_out);
    }

    /**
     * Set action bar at main fragment tab
     */
    public int setActionBarOn() {
        ((RasBaseFragmentActivity)getActivity()).setSideMenu(mMain.config.getString("pg_main_tab"), null);
        // Always returns 0; callers use it only for its side effect on the side menu title.
        return 0;
    }

    /**
     * Runs after setupLayout. The handler is given this fragment, and the server replies come back
     * to the public *CB methods named in each request call.
     */
    void startFragment(Bundle savedInstanceState) {
        setActionBarOn();
        mAPI = new RainbirdGeoProtocolHandler(getActivity(), this);
    }

    public MainTabFragment() {}

    int mNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 1 when the fragment was created without arguments, for example through the
        // public no-arg constructor.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        Log.i(TAG, "@onCreate:saved="+savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views are not bound here, because setupLayout finds them through getView(), which
        // returns this view only after onCreateView has returned.
        View v = inflater.inflate(R.layout.fragment_main_tab, container, false);
        Log.i(TAG, "@onCreateView:v="+v+", saved="+savedInstanceState);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(TAG, "@onActivityCreated:saved="+savedInstanceState);

        // Order matters: setupLayout binds views, creates the geocoder and location manager, and
        // starts the map before startFragment creates mAPI. Nothing in setupLayout sends a server
        // request, so it does not need mAPI yet.
        setupLayout(savedInstanceState);
        startFragment(savedInstanceState);
    }

    void updateUI() {

    }

    GoogleApiClient googleApiClient;
    LocationRequest mLocationRequest;

    /// MAP /////////////////////////////////////////////////////////////////////////////////

    GoogleMap map;
    private AutoCompleteTextView tv_auto_complete;
    private PlaceAutocompleteAdapter mCustomAdapter;

    MapFragment mapFragment;
    Button btn_100m, btn_500m, btn_1km, btn_2km;
    ViewGroup rv_adpc, rv_ckstack,  rv_merry, rv_preah,  rv_ewha, rv_rupp, rv_nrf, rv_kmi;
    ViewGroup rv_rainbirdgeo, rv_mowram;
    ImageView iv_mowram_web;
    Button btn_address_search;
    EditText et_search_address;
    ListView address_list;
    AddressListAdapter addrListAdapter;

    //CONTACT//////////////////////////////////////////////////////////////////////////////
    EditText et_searchContact;
    ListView listView;
    ContactListAdapter mAdapter;
    ArrayList<CKContact> contacts = new ArrayList<>();

    // SETTING //////////////////////////////////////////////////////////////////////////////

    SwitchButton sw_etc, sw_flood, sw_storm, sw_water, sw_sound, sw_alarm_on_off;
    ViewGroup lv_alarm_on_off, lv_start_end;
    ViewGroup rv_start, rv_end, rv_calamity_list;
    TextView tv_start_date, tv_end_date;

    // ON ACTIVITY CREATE /////////////////////////////////////////////////////////////////////////////
    void setupLayout(Bundle savedInstanceState) {

        Log.i(TAG, "setupLayout:"+savedInstanceState);

        // Non-null here because onCreateView has already returned the inflated layout.
        final View rootView = getView();
        btn_search = (Button)rootView.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(buttonClickListener);

        LatLngBounds latLngBounds = new LatLngBounds(new LatLng(-34.041458, 150.790100),
                new LatLng(-33.682247, 151.383362));




        // Must be bound before any prepareRequest or finishRequest call, since both touch it
        // without a null check.
        progress_wheel = rootView.findViewById(R.id.progress_wheel);

        // The map is a framework MapFragment, not a support fragment, so it is looked up through
        // the activity's framework FragmentManager instead of this fragment's own manager.
        FragmentManager fragmentManager = ((MainDashboardActivity)getActivity()).getFragmentManager();

        //MAP FRAGMENT
        iv_current_location = (ImageView)rootView.findViewById(R.id.iv_current_location);
        iv_current_location.setOnClickListener(buttonClickListener);

        btn_report_current_location = (ImageView)rootView.findViewById(R.id.btn_report_current_location);
        btn_report_current_location.setOnClickListener(buttonClickListener);

        // setLocationAfterPermissions at the end of this method calls getMapAsync on this
        // reference.
        mapFragment = (MapFragment)fragmentManager.findFragmentById(R.id.mapFragment);
        lv_map = (ViewGroup)rootView.findViewById(R.id.lv_map);

        iv_share = (ImageView)rootView.findViewById(R.id.iv_share);
        iv_share.setOnClickListener(buttonClickListener);
        iv_feedback = (ImageView)rootView.findViewById(R.id.iv_feedback);
        iv_feedback.setOnClickListener(buttonClickListener);

        iv_tab_map = (ImageView)rootView.findViewById(R.id.iv_tab_map);
        iv_tab_map.setOnClickListener(buttonClickListener);

        // WEATHER TAB ///////////////////////////////////////////
        lv_weather = (ViewGroup)rootView.findViewById(R.id.lv_weather);
        btn_tab_today = (Button)rootView.findViewById(R.id.btn_tab_today);
        btn_tab_today.setOnClickListener(buttonClickListener);
        btn_tab_tomorrow = (Button)rootView.findViewById(R.id.btn_tab_tomorrow);
        btn_tab_tomorrow.setOnClickListener(buttonClickListener);
        btn_tab_day_after_tomorrow = (Button)rootView.findViewById(R.id.btn_tab_day_after_tomorrow);
        btn_tab_day_after_tomorrow.setOnClickListener(buttonClickListener);
        btn_tab_fish = (Button)rootView.findViewById(R.id.btn_tab_fish);
        btn_tab_fish.setOnClickListener(buttonClickListener);
        btn_tab_road = (Button)rootView.findViewById(R.id.btn_tab_road);
        btn_tab_road.setOnClickListener(buttonClickListener);
        btn_tab_tourism = (Button)rootView.findViewById(R.id.btn_tab_tourism);
        btn_tab_tourism.setOnClickListener(buttonClickListener);

        // Target view for every weather image that setWeatherImage loads.
        iv_main = (ImageView)rootView.findViewById(R.id.iv_main);

        iv_tab_weather = (ImageView)rootView.findViewById(R.id.iv_tab_weather);
        iv_tab_weather.setOnClickListener(buttonClickListener);

        iv_mowram_web = (ImageView)rootView.findViewById(R.id.iv_mowram_web);
        iv_mowram_web.setOnClickListener(buttonClickListener);
        // CONTACT TAB //////////////////////////////////////////
        lv_contact = rootView.findViewById(R.id.lv_contact);
        et_searchContact = rootView.findViewById(R.id.et_searchContact);
        et_searchContact.addTextChangedListener(searchTextWatcher);
        btn_searchCancel = rootView.findViewById(R.id.btn_searchCancel);
        btn_searchCancel.setOnClickListener(buttonClickListener);
        listView = (ListView)rootView.findViewById(R.id.listView);
        // The adapter starts with the empty contacts list; getContactList later swaps its data
        // through setData, and the search watcher swaps in filtered lists.
        mAdapter = new ContactListAdapter(getContext(), contacts);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Log.v(TAG, "SELECTED POSITION="+position);
               // Reads the item from the adapter, not from contacts, because while a search filter
               // is active the position indexes the adapter's filtered data.
               askCallMessage(mAdapter.getItem(position).phoneNumber);
            }
        });
        listView.setAdapter(mAdapter);

        /// SETTINGS/////////////////////////////////////////////////////////////////////////////////

        lv_settings = (ViewGroup)rootView.findViewById(R.id.lv_settings);
        sv_settings = (ScrollView)rootView.findViewById(R.id.sv_settings);

        // None of the four radius buttons is selected at first; their selected state is set from
        // the local registry only when authCheckAppSettingsCB succeeds after the settings tab
        // opens.
        btn_100m = (Button)rootView.findViewById(R.id.btn_100m);
        btn_100m.setOnClickListener(buttonClickListener);
        btn_500m = (Button)rootView.findViewById(R.id.btn_500m);
        btn_500m.setOnClickListener(buttonClickListener);
        btn_1km = (Button)rootView.findViewById(R.id.btn_1km);
        btn_1km.setOnClickListener(buttonClickListener);
        btn_2km = (Button)rootView.findViewById(R.id.btn_2km);
        btn_2km.setOnClickListener(buttonClickListener);

        // Every user toggle of these switches reaches checkedChangeListener. The five notification
        // switches each push the whole settings set to the server.
        sw_storm = rootView.findViewById(R.id.sw_storm);
        sw_storm.setOnCheckedChangeListener(checkedChangeListener);

        sw_flood = rootView.findViewById(R.id.sw_flood);
        sw_flood.setOnCheckedChangeListener(checkedChangeListener);

        sw_water = rootView.findViewById(R.id.sw_water);
        sw_water.setOnCheckedChangeListener(checkedChangeListener);

        sw_etc = rootView.findViewById(R.id.sw_etc);
        sw_etc.setOnCheckedChangeListener(checkedChangeListener);

        sw_sound = rootView.findViewById(R.id.sw_sound);
        sw_sound.setOnCheckedChangeListener(checkedChangeListener);

        // This switch only shows or hides the start/end row; the server update follows the rules
        // in checkedChangeListener and onTimeSet.
        sw_alarm_on_off = rootView.findViewById(R.id.sw_alarm_on_off);
        sw_alarm_on_off.setOnCheckedChangeListener(checkedChangeListener);

        lv_alarm_on_off = rootView.findViewById(R.id.lv_alarm_on_off);
        lv_alarm_on_off.setOnClickListener(buttonClickListener);

        lv_start_end = rootView.findViewById(R.id.lv_start_end);

        rv_start = rootView.findViewById(R.id.rv_start);
        rv_start.setOnClickListener(buttonClickListener);
        rv_end = rootView.findViewById(R.id.rv_end);
        rv_end.setOnClickListener(buttonClickListener);

        tv_start_date = rootView.findViewById(R.id.tv_start_date);
        tv_end_date = rootView.findViewById(R.id.tv_end_date);

        rv_calamity_list = rootView.findViewById(R.id.rv_calamity_list);
        rv_calamity_list.setOnClickListener(buttonClickListener);

        /// SUPPORTERS/////////////////////////////////////////////////////////////////////////////////
        scrollView = rootView.findViewById(R.id.scrollView);

        lv_supporters = (ViewGroup)rootView.findViewById(R.id.lv_supporters);

        rv_rainbirdgeo = rootView.findViewById(R.id.rv_rainbirdgeo);
        rv_rainbirdgeo.setOnClickListener(buttonClickListener);

        rv_kmi = rootView.findViewById(R.id.rv_kmi);
        rv_kmi.setOnClickListener(buttonClickListener);

        rv_nrf = rootView.findViewById(R.id.rv_nrf);
        rv_nrf.setOnClickListener(buttonClickListener);

        rv_merry = rootView.findViewById(R.id.rv_merry);
        rv_merry.setOnClickListener(buttonClickListener);

        rv_mowram = rootView.findViewById(R.id.rv_mowram);
        rv_mowram.setOnClickListener(buttonClickListener);

        rv_preah = rootView.findViewById(R.id.rv_preah);
        rv_preah.setOnClickListener(buttonClickListener);

        rv_ewha = rootView.findViewById(R.id.rv_ewha);
        rv_ewha.setOnClickListener(buttonClickListener);

        rv_rupp = rootView.findViewById(R.id.rv_rupp);
        rv_rupp.setOnClickListener(buttonClickListener);

        rv_adpc = rootView.findViewById(R.id.rv_adpc);
        rv_adpc.setOnClickListener(buttonClickListener);

        rv_ckstack = rootView.findViewById(R.id.rv_ckstack);
        rv_ckstack.setOnClickListener(buttonClickListener);

        // Uses the device's default locale for address text. It must exist before any marker
        // click, long click or share, because getAddressFromLocation uses it without a null check.
        geocoder = new Geocoder(getContext(), Locale.getDefault());

        //TAB MENU
        iv_tab_contact = rootView.findViewById(R.id.iv_tab_contact);
        iv_tab_contact.setOnClickListener(buttonClickListener);

        iv_tab_setting = rootView.findViewById(R.id.iv_tab_setting);
        iv_tab_setting.setOnClickListener(buttonClickListener);

        iv_tab_supporter = rootView.findViewById(R.id.iv_tab_supporter);
        iv_tab_supporter.setOnClickListener(buttonClickListener);

        // Marks the map tab icon as selected at start; the containers' first visibility comes from
        // the layout, not from this code.
        iv_tab_map.setSelected(true);

        iv_back_logo = (ImageView)rootView.findViewById(R.id.iv_back_logo);
        anim_fade_in = AnimationUtils.loadAnimation(getActivity(), R.anim.ras_fadein);
        // setFillAfter keeps the final alpha once the animation ends, so the logo does not snap
        // back to its original opacity between the chained fade-in and fade-out.
        anim_fade_in.setFillAfter(true);
        anim_fade_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                Log.v(TAG, "anim_fade_in:end!");
                // Chains straight into the fade-out, which is what makes showBackImage a brief
                // flash rather than a lasting overlay.
                hideBackImage();
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
                Log.v(TAG, "anim_fade_in:start!");
            }
        });

        anim_fade_out  = AnimationUtils.loadAnimation(getActivity(), R.anim.ras_fadeout);
        anim_fade_out.setFillAfter(true);
        anim_fade_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                Log.v(TAG, "anim_fade_out:end!");
                // GONE rather than INVISIBLE, so the hidden logo no longer takes space in the
                // layout.
                iv_back_logo.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationStart(Animation arg0) {
                Log.v(TAG, "anim_fade_out:start!");

            }
        });
        // Assigned before setLocationAfterPermissions, because onMapReady uses locationManager to
        // request updates, and onDestroy also needs it to remove them.
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        setLocationAfterPermissions();
    }

    /**
     * Set by the rv_start and rv_end clicks, and read by onDateSet and onTimeSet to decide which
     * bound the picked date and time go into.
     */
    boolean timeFlag = false; //true means start or false means end
    /**
     * Both are seconds since the epoch; 0 means unset, and if either is 0, authSetAppSettings
     * sends both as 0.
     */
    long unixTimeStart= 0, unixTimeEnd = 0;

    /**
     * One listener serves every clickable view in the screen and dispatches on the view id, so a
     * new button needs both a setOnClickListener call in setupLayout and a case here.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.v(TAG, "id="+view.getId());
            switch (view.getId()) {
                case R.id.btn_search:
                    // Without a location fix the search button does nothing; with one, the
                    // activity receives the current coordinates for its address list.
                    if (myCurrentLocation!=null) {
                        AppNotifyData d = new AppNotifyData("menu-click");
                        d.setParam("lat", myCurrentLocation.getLatitude());
                        d.setParam("lon", myCurrentLocation.getLongitude());
                        d.setParam("id", "address-list");
                        d.setParam("_must", "Y");
                        ((RasBaseFragmentActivity) getActivity()).postMessage(AppDefine.NOTI_BUTTON_CLICK, d, 0);
                    }
                    break;
                case R.id.iv_current_location:
                    Log.v(TAG, "iv_current_location pressed");
                    if (myCurrentLocation!=null) {
                        showCurrentLocation(myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude());
                    }
                    break;
                case R.id.btn_report_current_location:
                    Log.v(TAG, "btn_report_current_location pressed");
                    // The report dialog is requested first, and then the camera animates to the
                    // same point; both steps are skipped when there is no fix yet.
                    if (myCurrentLocation!=null) {
                        popReportFragment(myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude());
                    }
                    if (myCurrentLocation!=null) {
                        showCurrentLocation(myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude());
                    }
                    break;
                case R.id.btn_100m:
                    // Radius codes "1" to "4" stand for the 100 m, 500 m, 1 km and 2 km buttons.
                    // They are stored only in the local registry, not sent by authSetAppSettings,
                    // and authCheckAppSettingsCB reads them back.
                    mMain.gv.DBHelper.upsert_registry_safe("alarm", "1");
                    btn_100m.setSelected(true);
                    btn_500m.setSelected(false);
                    btn_1km.setSelected(false);
                    btn_2km.setSelected(false);
                    break;
                case R.id.btn_500m:
                    mMain.gv.DBHelper.upsert_registry_safe("alarm", "2");
                    btn_100m.setSelected(false);
                    btn_500m.setSelected(true);
                    btn_1km.setSelected(false);
                    btn_2km.setSelected(false);
                    break;
                case R.id.btn_1km:
                    mMain.gv.DBHelper.upsert_registry_safe("alarm", "3");
                    btn_100m.setSelected(false);
                    btn_500m.setSelected(false);
                    btn_1km.setSelected(true);
                    btn_2km.setSelected(false);
                    break;
                case R.id.btn_2km:
                    mMain.gv.DBHelper.upsert_registry_safe("alarm", "4");
                    btn_100m.setSelected(false);
                    btn_500m.setSelected(false);
                    btn_1km.setSelected(false);
                    btn_2km.setSelected(true);
                    break;
                case R.id.btn_address_search:
                    Log.v(TAG, "btn_address_search");
                    break;
                case R.id.iv_share:
                    Log.v(TAG, "iv_share pressed");
                    try {
                        // From API 23 on, storage access is a runtime permission. When it is
                        // missing, the activity asks for it, and the later storage-permission
                        // message in notifyEvent resumes the share by calling captureScreen.
                        if (Build.VERSION.SDK_INT >= 23) {
                            boolean storagePermission = ((MainDashboardActivity) getActivity()).canAccessStorage();
                            if (storagePermission) {
                                Log.v(TAG, "권한 있음. ");
                                captureScreen();
                            } else {
                                Log.v(TAG, "권한 요청");
                                ((MainDashboardActivity) getActivity()).getStoragePermission();
                            }
                        } else {
                            captureScreen();
                        }
                    } catch (NullPointerException e) {
                        Log.e(TAG, "Share button clicked NullPointerException");
                    } catch (Exception e) {
                        Log.e(TAG, "Exception ERROR!!!!!");
                    }
                    break;
                case R.id.iv_feedback:
                    Log.v(TAG, "iv_feedback pressed");
                    sendMenuClick("feed-back");
                    break;
                case R.id.rv_start:
                    // calendarPicker only shows the dialog, so setting timeFlag on the next line
                    // still happens before onDateSet, which runs only after the user picks a date.
                    calendarPicker();
                    timeFlag = true;
                    break;
                case R.id.rv_end:
                    calendarPicker();
                    timeFlag = false;
                    break;
                case R.id.iv_tab_map:
                    Log.v(TAG, "iv_tab_map pressed");
                    iv_tab_map.setSelected(true);
                    // Each tab case selects its own icon and shows its own container while
                    // deselecting and hiding the other four; adding a tab means updating all five
                    // cases.
                    lv_map.setVisibility(View.VISIBLE);
                    iv_tab_weather.setSelected(false);
                    lv_weather.setVisibility(View.GONE);
                    iv_tab_contact.setSelected(false);
                    lv_contact.setVisibility(View.GONE);
                    iv_tab_setting.setSelected(false);
                    sv_settings.setVisibility(View.GONE);
                    iv_tab_supporter.setSelected(false);
                    scrollView.setVisibility(View.GONE);
                    break;
                case R.id.iv_tab_weather:
                    Log.v(TAG, "iv_tab_weather pressed");
                    iv_tab_map.setSelected(false);
                    lv_map.setVisibility(View.GONE);
                    iv_tab_weather.setSelected(true);
                    lv_weather.setVisibility(View.VISIBLE);
                    iv_tab_contact.setSelected(false);
                    lv_contact.setVisibility(View.GONE);
                    iv_tab_setting.setSelected(false);
                    sv_settings.setVisibility(View.GONE);
                    iv_tab_supporter.setSelected(false);
                    scrollView.setVisibility(View.GONE);
                    // Opening the weather tab always resets to the first image and the first
                    // button, the same state that changeButtonColor(0) plus the matching image
                    // gives.
                    setWeatherImage("http://www.cambodiameteo.com/data/products/cambodia/D_TV.png");
                    btn_tab_today.setSelected(true);
                    btn_tab_tomorrow.setSelected(false);
                    btn_tab_day_after_tomorrow.setSelected(false);
                    btn_tab_fish.setSelected(false);
                    btn_tab_road.setSelected(false);
                    btn_tab_tourism.setSelected(false);

                    break;
                case R.id.iv_tab_contact:
                    Log.v(TAG, "iv_tab_contact pressed");
                    // The tab switches even when permissions are missing. In that case the list
                    // stays as it was until the user-permission message in notifyEvent calls
                    // getContactList.
                    if (Build.VERSION.SDK_INT >= 23) {
                        boolean contactPermission = ((MainDashboardActivity) getActivity()).canAccessContacts();
                        boolean phonePermission = ((MainDashboardActivity) getActivity()).canAccessPhone();
                        if (contactPermission && phonePermission) {
                            getContactList();
                        } else {
                            ((MainDashboardActivity) getActivity()).getUserPermission();
                        }
                    } else {
                        getContactList();
                    }
                    iv_tab_map.setSelected(false);
                    lv_map.setVisibility(View.GONE);
                    iv_tab_weather.setSelected(false);
                    lv_weather.setVisibility(View.GONE);
                    iv_tab_contact.setSelected(true);
                    lv_contact.setVisibility(View.VISIBLE);
                    iv_tab_setting.setSelected(false);
                    sv_settings.setVisibility(View.GONE);
                    iv_tab_supporter.setSelected(false);
                    scrollView.setVisibility(View.GONE);
                    break;
                case R.id.iv_tab_setting:
                    Log.v(TAG, "iv_tab_setting pressed");
                    // Fetches the settings from the server each time the tab opens;
                    // authCheckAppSettingsCB then sets the switches, radius button and quiet-hours
                    // fields.
                    authCheckAppSettings();
                    iv_tab_map.setSelected(false);
                    lv_map.setVisibility(View.GONE);
                    iv_tab_weather.setSelected(false);
                    lv_weather.setVisibility(View.GONE);
                    iv_tab_contact.setSelected(false);
                    lv_contact.setVisibility(View.GONE);
                    iv_tab_setting.setSelected(true);
                    sv_settings.setVisibility(View.VISIBLE);
                    iv_tab_supporter.setSelected(false);
                    scrollView.setVisibility(View.GONE);
                    break;
                case R.id.iv_tab_supporter:
                    Log.v(TAG, "iv_tab_supporter pressed");
                    iv_tab_map.setSelected(false);
                    lv_map.setVisibility(View.GONE);
                    iv_tab_weather.setSelected(false);
                    lv_weather.setVisibility(View.GONE);
                    iv_tab_contact.setSelected(false);
                    lv_contact.setVisibility(View.GONE);
                    iv_tab_setting.setSelected(false);
                    sv_settings.setVisibility(View.GONE);
                    iv_tab_supporter.setSelected(true);
                    scrollView.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_searchCancel:
                    // Clearing the text fires onTextChanged with an empty keyword, which matches
                    // every contact and so restores the full list.
                    et_searchContact.setText("");
                    break;
                case R.id.iv_mowram_web:
                    // Opens the same page as the rv_mowram row below.
                    popupWebView("http://www.mowram.gov.kh/");
                    break;
                case R.id.rv_calamity_list:
                    sendMenuClick("calamity-list");
                    break;
                case R.id.rv_ckstack:
                    popupWebView("http://www.vendor-home.example/");
                    break;
                case R.id.rv_ewha:
                    popupWebView("http://www.ewha.ac.kr/mbs/ewhaen/index.jsp");
                    break;
                case R.id.rv_merry:
                    popupWebView("http://merryyear.org/main/main_index.asp");
                    break;
                case R.id.rv_adpc:
                    popupWebView("https://www.adpc.net/igo/?");
                    break;
                case R.id.rv_kmi:
                    popupWebView("http://www.hmei.org/company/kmipa/");
                    break;
                case R.id.rv_nrf:
                    popupWebView("https://www.nrf.re.kr/eng/main");
                    break;
                case R.id.rv_preah:
                    popupWebView("http://www.preahvihearauthority.gov.kh");
                    break;
                case R.id.rv_rainbirdgeo:
                    popupWebView("http://app-home.example/");
                    break;
                case R.id.rv_mowram:
                    popupWebView("http://www.mowram.gov.kh/");
                    break;
                case R.id.rv_rupp:
                    popupWebView("http://www.rupp.edu.kh/");
                    break;
                case R.id.btn_tab_today:
                    Log.v(TAG, "btn_tab_today pressed");
                    // The indexes 0 to 5 follow the order of the cases in changeButtonColor:
                    // today, tomorrow, day after, fish, road, tourism.
                    changeButtonColor(0);
                    setWeatherImage("http://www.cambodiameteo.com/data/products/cambodia/D_TV.png");
                    break;
                case R.id.btn_tab_tomorrow:
                    Log.v(TAG, "btn_tab_tomorrow pressed");
                    changeButtonColor(1);
                    setWeatherImage("http://www.cambodiameteo.com/data/products/cambodia/D1_TV.png");
                    break;
                case R.id.btn_tab_day_after_tomorrow:
                    Log.v(TAG, "btn_tab_day_after_tomorrow pressed");
                    changeButtonColor(2);
                    setWeatherImage("http://www.cambodiameteo.com/data/products/cambodia/D2_TV.png");
                    break;
                case R.id.btn_tab_fish:
                    Log.v(TAG, "btn_tab_fish pressed");
                    changeButtonColor(3);
                    setWeatherImage("http://www.cambodiameteo.com/data/products/cambodia/FISHERIES_WALLSCREEN.png");
                    break;
                case R.id.btn_tab_road:
                    Log.v(TAG, "btn_tab_road pressed");
                    changeButtonColor(4);
                    setWeatherImage("http://www.cambodiameteo.com/data/products/cambodia/road.png");
                    break;
                case R.id.btn_tab_tourism:
                    Log.v(TAG, "btn_tab_tourism pressed");
                    changeButtonColor(5);
                    setWeatherImage("http://www.cambodiameteo.com/data/products/cambodia/tourism.png");
                    break;

            }
        }
    };

    ViewGroup lv_map, lv_weather, lv_contact, lv_settings, lv_supporters;
    Button btn_tab_today, btn_tab_tomorrow, btn_tab_day_after_tomorrow, btn_tab_tourism, btn_tab_road, btn_tab_fish;
    ImageView iv_main;
    ScrollView scrollView, sv_settings;

    /**
     * Asks the host activity to open the page in its web view by posting a web-view menu-click
     * message with the url.
     */
    void popupWebView(String url) {
        AppNotifyData d = new AppNotifyData("menu-click");
        d.setParam("id", "web-view");
        d.setParam("_must", "Y");
        d.setParam("url", url);
        ((RasBaseFragmentActivity) getActivity()).postMessage(AppDefine.NOTI_BUTTON_CLICK, d, 0);
    }


    /**
     * Clears all six weather buttons and then selects one; any n outside 0 to 5 leaves none
     * selected.
     */
    void changeButtonColor(int n) {
        btn_tab_today.setSelected(false);
        btn_tab_tomorrow.setSelected(false);
        btn_tab_day_after_tomorrow.setSelected(false);
        btn_tab_fish.setSelected(false);
        btn_tab_road.setSelected(false);
        btn_tab_tourism.setSelected(false);

        switch(n) {
            case 0:
                btn_tab_today.setSelected(true);
                break;
            case 1:
                btn_tab_tomorrow.setSelected(true);
                break;
            case 2:
                btn_tab_day_after_tomorrow.setSelected(true);
                break;
            case 3:
                btn_tab_fish.setSelected(true);
                break;
            case 4:
                btn_tab_road.setSelected(true);
                break;
            case 5:
                btn_tab_tourism.setSelected(true);
                break;
        }
    }

    /**
     * True until the first location fix, so only that first fix moves the camera; later fixes just
     * refresh myCurrentLocation.
     */
    boolean firstFlag = true;


    /**
     * The four hazard switches and the sound switch each send the full settings set on every
     * change; the quiet-hours switch is handled on its own below.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()){
                case R.id.sw_storm:
                    Log.v(TAG, "스톰"+b);
                    authSetAppSettings();
                    break;
                case R.id.sw_flood:
                    Log.v(TAG, "홍수"+b);
                    authSetAppSettings();
                    break;
                case R.id.sw_water:
                    Log.v(TAG, "가뭄"+b);
                    authSetAppSettings();
                    break;
                case R.id.sw_etc:
                    Log.v(TAG, "기타"+b);
                    authSetAppSettings();
                    break;
                case R.id.sw_sound:
                    Log.v(TAG, "알람 소리"+b);
                    authSetAppSettings();
                    break;
                case R.id.sw_alarm_on_off:
                    Log.v(TAG, "방해금지"+b);
                    // Turning quiet hours on only reveals the pickers and sends nothing; the
                    // server is updated once an end time is picked in onTimeSet. Turning it off
                    // clears both bounds and their text and sends the zeros at once.
                    if (b) {
                        lv_start_end.setVisibility(View.VISIBLE);
                    } else {
                        lv_start_end.setVisibility(View.GONE);
                        unixTimeStart = 0;
                        unixTimeEnd = 0;
                        tv_start_date.setText("");
                        tv_end_date.setText("");
                        authSetAppSettings();
                    }
                    break;
            }
        }
    };



    /**
     * Only asks for the map asynchronously; onMapReady does the rest. It runs at setup, after a
     * login-success message with GPS on, and on gps-turn-on.
     */
    public void setLocationAfterPermissions() {
        mapFragment.getMapAsync(this);
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Without fine location permission, it returns before storing the map, so map stays null:
        // setMarkOnMap then skips drawing and no location updates are requested.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        Log.v(TAG, "GOOGLE MAP RUNTIME::onMapReady");
        map = googleMap;
        // The permission check above must come first, because enabling the my-location layer needs
        // fine location permission.
        map.setMyLocationEnabled(true);
        map.setOnMarkerClickListener(this);
        map.setOnMapLongClickListener(this);
        // Uses the network provider with a minimum time hint of MIN_TIME milliseconds and a
        // minimum distance of 0, so distance never filters updates; this fragment is the listener.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, 0.0F, this);
    }

    private LocationCallback mLocationCallback;
    private LocationManager locationManager;
    /**
     * In milliseconds, as requestLocationUpdates expects, so 10000 is ten seconds.
     */
    private static final long MIN_TIME = 10000;
    private static final float MIN_DISTANCE = 1000;
    /**
     * Null until the first fix arrives; the search, report, current-location and share paths all
     * check it before use.
     */
    Location myCurrentLocation;

    @Override
    public void onLocationChanged(Location location) {
        Log.v(TAG, "GOOGLE MAP RUNTIME::onLocationChanged");

        // A null location is ignored, so an earlier fix stays in place.
        if (location != null) {
            myCurrentLocation = location;
            if(firstFlag) {
                showCurrentLocation(location.getLatitude(), location.getLongitude());
                firstFlag = false;
            }
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        Log.v(TAG, "GOOGLE MAP RUNTIME::onStatusChanged");
    }

    @Override
    public void onProviderEnabled(String s) {
        Log.v(TAG, "GOOGLE MAP RUNTIME::onProviderEnabled");
    }

    @Override
    public void onProviderDisabled(String s) {
        Log.v(TAG, "GOOGLE MAP RUNTIME::onProviderDisabled");
    }


    /**
     * Shows the phone number as the dialog text. The call button asks the host activity to place
     * the call, and the cancel button only dismisses the dialog, which builder buttons do by
     * default.
     */
    public void askCallMessage(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.text_call), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AppNotifyData d = new AppNotifyData("menu-click");
                d.setParam("id", "make-phone-call");
                d.setParam("phoneNumber", message);
                d.setParam("_must", "Y");
                ((RasBaseFragmentActivity) getActivity()).postMessage(AppDefine.NOTI_BUTTON_CLICK, d, 0);
            }
        });
        builder.setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    /**
     * Replaces contacts with a freshly read list, so later searches filter the new data; text
     * already in the search box is not re-applied until it changes.
     */
    void getContactList() {
        Log.v(TAG, "getContactList");
        ContactUtil contactUtil = new ContactUtil(getContext());
        contacts = contactUtil.getContactList();
        mAdapter.setData(contacts);
        mAdapter.notifyDataSetChanged();

        Log.v(TAG, "contacts size="+contacts.size());
    }
    ProgressWheel progress_wheel;
    /**
     * Filters on every text change against the full contacts list, not against the last filtered
     * result, so deleting characters widens the match again.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            Log.v(TAG, "beforeTextChanged"+charSequence);
        }

        @Override
        public void onTextChanged(CharSequence keyword, int i, int i1, int i2) {
            Log.v(TAG, "onTextChanged"+keyword);
            ArrayList<CKContact> filteredContacts = new ArrayList<>();
            for (int j=0; j<contacts.size(); j++){
                // A case-sensitive substring match on the trimmed keyword: "ann" does not match
                // "Anna", while an empty or all-space keyword matches every contact.
                if(contacts.get(j).name.contains(keyword.toString().trim())){
                    filteredContacts.add(contacts.get(j));
                }
            }
            mAdapter.setData(filteredContacts);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.v(TAG, "afterTextChanged"+editable);

        }
    };

    /**
     * Shows a gray placeholder while loading and keeps the progress wheel visible until the load
     * either succeeds or fails. Glide.with(this) ties the request to this fragment's lifecycle.
     */
    void setWeatherImage(String url) {
        prepareRequest();
        RequestOptions myOptions = new RequestOptions()
                .placeholder(R.color.gray);
        Glide.with(this)
                .setDefaultRequestOptions(myOptions)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        finishRequest();
                        // Returning false in both handlers lets Glide carry on with its default
                        // handling, placing the loaded image or the failure state on iv_main.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        finishRequest();
                        return false;
                    }
                })
                .into(iv_main);
    }

    /**
     * Holds the raw reports from the last successful fetch and is cleared before each refill;
     * takeScreenShot reads it to count nearby reports for the share text.
     */
    ArrayList<CKDisaster> disasters = new ArrayList<>();


    int compareValue = 0;
    
    int countOfCallBackFunc = 0;


    ArrayList<CKPlace> addressItems = new ArrayList<>();

    /**
     * Grid-binned copies of the reports, filled by groupIntoGridCell and reset by setMarkOnMap
     * after drawing.
     */
    ArrayList<CKDisaster> classifiedGroup = new ArrayList<>();

    /**
     * Merged marker list that getFinalArray builds and setMarkOnMap draws.
     */
    ArrayList<CKDisaster> finalResultArr = new ArrayList<>();

    // puts a point into a 0.02-degree grid cell, keeping the cell center
    void groupIntoGridCell(double lat, double lon, long calamity) {
        // The cast truncates, so the cell index is the whole number of 0.02-degree steps: lat
        // 11.567 gives 11.567 / 0.02 = 578.35, so cellLat is 578, and lon 104.928 gives cellLon
        // 5246.
        int cellLat = (int)(lat / 0.02);
        int cellLon = (int)(lon / 0.02);
        CKDisaster p = new CKDisaster();
        p.lat = lat;
        p.lon = lon;
        p.calamity = calamity;
        // The cell's lower edge plus half a cell: 578 × 0.02 + 0.01 = 11.57 and 5246 × 0.02 + 0.01
        // = 104.93, the point where a big marker is drawn.
        p.cenLat = cellLat*0.02 + 0.01;
        p.cenLon = cellLon*0.02 + 0.01;
        // The cell key, for example "{578,5246}"; getFinalArray pairs it with the calamity code so
        // that different hazard types in one cell stay apart.
        p.groupName = "{"+cellLat+","+cellLon+"}";
        classifiedGroup.add(p);
    }

    // cells with 3 or more reports of one type collapse into a single big marker
    void getFinalArray() {
        Log.v(TAG, "GROUPING:: classifiedGroup SIZE= "+classifiedGroup.size());
        // One map entry for each cell and calamity pair; when several reports share a key the last
        // one wins, but the entry is used only for its key.
        Map<String, CKDisaster> uniqHash = new HashMap<>();
        for(CKDisaster k : classifiedGroup) {
            uniqHash.put(k.groupName+":"+k.calamity, k);
        }
        List<CKDisaster> uniqueArray = new ArrayList<>(uniqHash.values());
        Log.v(TAG, "GROUPING:: uniqHash="+uniqueArray.size());
        // HashMap values come back in no fixed order, so the order of finalResultArr, and with it
        // the marker drawing order, can differ between loads.
        for (CKDisaster m : uniqueArray) {
            List<CKDisaster> filteredByGroupName = new ArrayList<>();
            // Rescans every binned report for each unique key, so the cost grows with keys times
            // reports.
            for (CKDisaster n : classifiedGroup) {
                if (m.groupName.equals(n.groupName) && m.calamity == n.calamity) {
                    filteredByGroupName.add(n);
                }
            }
            // Three flood reports in cell {578,5246} become one big flood marker, while two storm
            // reports in the same cell stay as two small storm markers at their own positions.
            if (filteredByGroupName.size() >= 3) {
                // The first match follows classifiedGroup order, which is the server's list order;
                // only bigFlag is changed, and the cell center is taken from cenLat and cenLon
                // when drawing.
                CKDisaster p = filteredByGroupName.get(0);
                p.bigFlag = true;
                finalResultArr.add(p);
            } else {
                for (CKDisaster k: filteredByGroupName) {
                    finalResultArr.add(k);
                }
            }
        }
        Log.v(TAG, "GROUPING::GROUPED FINAL RESULT="+finalResultArr.size());
    }
    Geocoder geocoder;



    /**
     * Dispatches on the message type; any type not listed is only logged.
     */
    @Override
    public void notifyEvent(AppNotifyData msg) {
        Log.d(TAG, "notifyEvent:" + msg);
        if (msg.getType().equals("page-selected")) {
            setActionBarOn();
        } else if (msg.getType().equals("menu-click")) {
            if (msg.getString("id").equals("login-success")) {
                setActionBarOn();
                // Below API 23 the list is fetched right away, whatever the GPS state.
                if (Build.VERSION.SDK_INT < 23) {
                    authGetDisasterList();
                }
                // With GPS on, the map is set up again and the reports are fetched. Otherwise the
                // activity is asked to prompt for GPS, and its later gps-turn-on message runs the
                // same two steps.
                if (((MainDashboardActivity)getActivity()).isGpsEnabled()) {
                    Log.v(TAG, "GPS STATUS="+((MainDashboardActivity)getActivity()).isGpsEnabled() );
                    setLocationAfterPermissions();
                    authGetDisasterList();
                } else {
                    Log.v(TAG, "GPS STATUS="+((MainDashboardActivity)getActivity()).isGpsEnabled() );
                    sendMenuClick("turn-on-gps");
                }
            }
        } else if (msg.getType().equals("report-complete")) {
            Log.v(TAG, "ui 업데이트 해주세요");
            authGetDisasterList();
            // After a report is submitted, the map is reloaded and the logo flashes through
            // showBackImage.
            showBackImage();
        } else if (msg.getType().equals("reload-map")) {
            Log.v(TAG, "ui 업데이트 해주세요");
            authGetDisasterList();
        } else if (msg.getType().equals("report-popup")) {
            Log.v(TAG, "report popup");
            // Moves the camera to the point first, then opens the report dialog for the same
            // coordinates.
            showCurrentLocation(msg.getFloat("lat"),  msg.getFloat("lon"));
            popReportFragment(msg.getFloat("lat"),  msg.getFloat("lon"));

        } else if (msg.getType().equals("user-permission")) {
            Log.v(TAG, "user-permission");
            // Sent once contact and phone permissions are granted, to fill the contact tab that
            // opened while they were missing.
            getContactList();
        } else if (msg.getType().equals("gps-turn-on")) {
            Log.v(TAG, "gps-turn-on");
            setLocationAfterPermissions();
            authGetDisasterList();
        } else if (msg.getType().equals("storage-permission")) {
            Log.v(TAG, "storage-permission");
            // Resumes the share that the iv_share click could not start without storage
            // permission.
            captureScreen();
        }
    }
    @Override
    public void onDestroy() {
        Log.d(TAG, "@onDestroy");
        // Stops the updates requested in onMapReady before the base class tears down, so
        // onLocationChanged is not called on a destroyed fragment.
        locationManager.removeUpdates(this);
        super.onDestroy();

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.v(TAG, "onMarkerClick");
        Log.v(TAG, "onMarkerClick latitude="+marker.getPosition().latitude);
        Log.v(TAG, "onMarkerClick longitude="+marker.getPosition().longitude);
        // The round trip through String gives back the same double values, because String.valueOf
        // on a double prints enough digits for parseDouble to restore it.
        String latitude = String.valueOf(marker.getPosition().latitude);
        String longitude = String.valueOf(marker.getPosition().longitude);
        double la = Double.parseDouble(latitude);
        double lo = Double.parseDouble(longitude);
        // This lookup is only for the log, and popReportFragment runs the same geocoder lookup
        // again, so one marker click costs two lookups.
        Log.v(TAG, "onMarkerClick address="+getAddressFromLocation(la, lo));
        popReportFragment(la, lo);
        // Returning false lets the map's default marker-click behavior run as well, after the
        // report dialog has been requested.
        return false;
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        Log.v(TAG, "onMapLongClick");
        Log.v(TAG, "onMapLongClick latitude="+latLng.latitude);
        Log.v(TAG, "onMapLongClick longitude="+latLng.longitude);
        showCurrentLocation(latLng.latitude, latLng.longitude);
        // The returned address is not used here; popReportFragment performs its own lookup for the
        // message.
        getAddressFromLocation(latLng.latitude, latLng.longitude);
        popReportFragment(latLng.latitude, latLng.longitude);
    }

    /**
     * Asks the host activity to open the report dialog for a point; the address parameter is an
     * empty string when the geocoder finds nothing or fails.
     */
    void popReportFragment(double lat, double lon) {
        AppNotifyData d = new AppNotifyData("menu-click");
        d.setParam("address", getAddressFromLocation(lat, lon));
        d.setParam("lat", lat);
        d.setParam("lon", lon);
        d.setParam("id", "calamity-report");
        d.setParam("_must", "Y");
        ((RasBaseFragmentActivity) getActivity()).postMessage(AppDefine.NOTI_BUTTON_CLICK, d, 0);
    }

    String getAddressFromLocation(double lat, double lon) {
        String addressText = "";
        try {
            // Asks for at most one result; the geocoder call runs synchronously on the calling
            // thread, which for the click and map callbacks is the UI thread.
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            if (addresses != null && addresses.size() != 0) { //get one
                Address address = addresses.get(0);
                // Joins every address line with no separator between them; when the address has no
                // lines, getMaxAddressLineIndex is -1 and the loop does not run.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
                    addressText += address.getAddressLine(i);
                Log.v(TAG, "Current Address="+addressText);
            } else {
                Log.e(TAG, "There are no addresses");
            }
        } catch (Exception e) {
            Log.e(TAG, "Geocoder ERROR");
        }
        // Returns an empty string when there is no result or when any exception is thrown, so
        // callers never receive null.
        return addressText;
    }

    private void showCurrentLocation(Double latitude, Double longitude) {
        Log.v(TAG, "showCurrentLocation");
        LatLng latLng = new LatLng(latitude, longitude);
        // Zoom level 15 centered on the point; map must already be set by onMapReady.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    /**
     * Multiplies seconds by 1000 in long arithmetic to get milliseconds, then formats as
     * day/month/year and 24-hour time in the device's zone; 0 gives the epoch in local time.
     */
    public String unixTimeToString(long unixTime) { // unixTime is in seconds
        java.util.Date time = new java.util.Date(unixTime*1000);
        SimpleDateFormat sft = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        return sft.format(time);
    }



    // datepicker , timepicker@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@
    void calendarPicker() {
        Calendar calendar = Calendar.getInstance();
        // Opens on today's date; the month is passed as Calendar's zero-based value, which
        // onDateSet gets back as monthOfYear.
        DatePickerDialog calendarDatePickerDialog = DatePickerDialog.newInstance(MainTabFragment.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        calendarDatePickerDialog.vibrate(true);
        calendarDatePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");

    }
    void timePicker() {
        Calendar calendar = Calendar.getInstance();
        // Starts at the current time of day; the last argument, false, turns off 24-hour mode.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(MainTabFragment.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), false);
        timePickerDialog.vibrate(true);
        timePickerDialog.show(getActivity().getFragmentManager(), "Timepickerdialog");
    }



    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        Log.v(TAG, "onDateSet :: Year="+year+"Month="+(monthOfYear+1)+"Day="+dayOfMonth);
        // Builds an unpadded year-month-day string, turning month index 2 into "3"; the parse
        // below accepts one- or two-digit month and day fields.
        String simpleDatePickedByUser = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;

        try {
            if(timeFlag) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Parsing gives local midnight of the picked day, and dividing by 1000 turns it
                // into seconds, so any earlier time added to this bound is discarded.
                Date dateAtTime = sdf.parse(simpleDatePickedByUser);
                long timestamp = dateAtTime.getTime();
                unixTimeStart = timestamp/1000L;
                Log.v(TAG, "unixTimeStart="+unixTimeStart);
                // The time picker opens only after a successful parse; when the parse throws, the
                // bound keeps its old value and no time picker appears.
                timePicker();
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date dateAtTime = sdf.parse(simpleDatePickedByUser);
                long timestamp = dateAtTime.getTime();
                unixTimeEnd = timestamp/1000L;
                Log.v(TAG, "unixTimeEnd="+unixTimeEnd);
                timePicker();
            }
        } catch(Exception e ) {
            e.getStackTrace();
        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        Log.v(TAG, "hourOfDay="+hourOfDay+", minute="+minute+", second="+second);
        // Seconds past midnight for the picked time, ignoring the seconds field: 14:30 gives 14 ×
        // 3600 + 30 × 60 = 52200.
        long selectedTime = hourOfDay*60*60+minute*60;
        Log.v(TAG, "FINAL:TIME: selected time= "+selectedTime);
        if (timeFlag) {
            // Adds to the midnight value set by onDateSet, so picking a new start resets the base
            // first rather than piling times on top of each other.
            unixTimeStart = unixTimeStart+selectedTime;
            tv_start_date.setText(unixTimeToString(unixTimeStart));
        } else {
            unixTimeEnd = unixTimeEnd+selectedTime;
            tv_end_date.setText(unixTimeToString(unixTimeEnd));
            // Only finishing the end time sends the settings; a newly picked start waits until the
            // end is set or another setting changes.
            authSetAppSettings();
        }
        Log.v(TAG, "FINAL:TIME: unixTimeStart="+unixTimeStart);
        Log.v(TAG, "FINAL:TIME: unixTimeEnd="+unixTimeEnd);
    }


    /**
     * Builds an empty-parameter request with the current user's access token; any failure while
     * reading the user or token is logged and nothing is sent.
     */
    public void authGetDisasterList() {
        Log.d(TAG, "authGetDisasterList");
        AppNotifyData p = new AppNotifyData("auth-get-disater-list");
        try {
            RainbirdGeoMemberDB user = ((MainDashboardActivity)getActivity()).getCurrentUser();

            mAPI.setParameter(p);
            mAPI.setAccessToken(user.getUserInformation().getString("accessToken"));
            // The first argument names the request and the second the callback method; the string
            // must match authGetDisasterListCB exactly.
            mAPI.request("authGetDisasterList", "authGetDisasterListCB", "auth");
            // The wheel is shown only after the request is issued; an exception before this point
            // skips it.
            prepareRequest();
        } catch (Exception e){
            Log.e(TAG, "authGetDisasterList Exception");
        }
    }

    public void authGetDisasterListCB(String url, JSONObject jo, AjaxStatus status) {
        Log.v(TAG, "-authGetDisasterListCB=" + status.getSource() + ", statusCode=" + status.getCode());
        try {
            // A non-200 status or a missing body shows the network error; the same message appears
            // for any exception while parsing.
            if (status.getCode() == 200 && jo != null) {
                Log.v(TAG, "-authGetDisasterListCBObject="+jo.toString());
                // Only ckError S000001 leads to parsing the list; E000100 logs the server's
                // ckMessage, and any other code logs the whole response.
                if (jo.getString("ckError").equals("S000001")) {
                    Log.v(TAG, "authGetDisasterListCB success");
                    JSONArray disArr  = jo.getJSONArray("list");
                    disasters.clear();
                    Log.v(TAG, "GROUPING:: ORIGINAL VALUE= "+disArr.length());
                    for(int i=0; i<disArr.length(); i++) {
                        JSONObject disObj = disArr.getJSONObject(i);
                        CKDisaster disaster = new CKDisaster(disObj);
                        // Each report goes both into the grid, as a new separate object, and into
                        // the raw disasters list, so setting bigFlag during grouping never changes
                        // the raw list.
                        groupIntoGridCell(disaster.lat, disaster.lon, disaster.calamity);
                        disasters.add(disaster); //original data

                    }
                    // Grouping must finish before drawing, and setMarkOnMap then empties the
                    // scratch lists for the next load.
                    getFinalArray();
                    setMarkOnMap();
                } else if (jo.getString("ckError").equals("E000100")) {
                    Log.v(TAG, jo.getString("ckMessage"));
                } else {
                    Log.w(TAG, "Read failed:"+jo.toString());
                }
            } else {
                ((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));
            }
        } catch (Exception e) {
            ((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));
        }
        // Runs on every path, including errors, so the wheel never stays visible after a reply.
        finishRequest();
    }

    /**
     * Same request pattern as authGetDisasterList; its reply fills the settings tab.
     */
    public void authCheckAppSettings() {
        Log.d(TAG, "authCheckAppSettings");
        AppNotifyData p = new AppNotifyData("auth-get-app-settings");
        try {
            RainbirdGeoMemberDB user = ((MainDashboardActivity)getActivity()).getCurrentUser();

            mAPI.setParameter(p);
            mAPI.setAccessToken(user.getUserInformation().getString("accessToken"));
            mAPI.request("authCheckAppSettings", "authCheckAppSettingsCB", "auth");
            prepareRequest();
        } catch (Exception e){
            Log.e(TAG, "authGetDisasterList Exception");
        }
    }



    public void authCheckAppSettingsCB(String url, JSONObject jo, AjaxStatus status) {
        Log.v(TAG, "-authCheckAppSettingsCB=" + status.getSource() + ", statusCode=" + status.getCode());
        try {
            if (status.getCode() == 200 && jo != null) {
                Log.v(TAG, "-authCheckAppSettingsCB Object="+jo.toString());
                if (jo.getString("ckError").equals("S000001")) {
                    Log.v(TAG, "authCheckAppSettingsCB success");
                    // The radius comes from the local registry, not from the response; any stored
                    // value other than "1", "3" or "4" selects the 500 m button.
                    String alarmRadius  = mMain.gv.DBHelper.select_registry_safe("alarm");
                    Log.v(TAG, "alarmDistance="+alarmRadius);
                    if(alarmRadius.equals("1")) {
                        btn_100m.setSelected(true);
                    } else if(alarmRadius.equals("3")) {
                        btn_1km.setSelected(true);
                    } else if(alarmRadius.equals("4")) {
                        btn_2km.setSelected(true);
                    } else {
                        btn_500m.setSelected(true);
                    }

                    int storm = jo.getInt("storm");
                    int flood = jo.getInt("flood");
                    int water = jo.getInt("drought");
                    int etc = jo.getInt("etc");
                    int noti = jo.getInt("noti");
                    // Server value 1 means unchecked, mirroring authSetAppSettings, which sends 2
                    // for checked and 1 for unchecked. setCheckedNoEvent keeps loading from firing
                    // checkedChangeListener and echoing each value back to the server.
                    if (storm == 1) {
                        sw_storm.setCheckedNoEvent(false);
                    } else {
                        sw_storm.setCheckedNoEvent(true);
                    }
                    if(flood == 1) {
                        sw_flood.setCheckedNoEvent(false);
                    } else {
                        sw_flood.setCheckedNoEvent(true);
                    }
                    if(water == 1) {
                        sw_water.setCheckedNoEvent(false);
                    } else {
                        sw_water.setCheckedNoEvent(true);
                    }
                    if(etc == 1) {
                        sw_etc.setCheckedNoEvent(false);
                    } else {
                        sw_etc.setCheckedNoEvent(true);
                    }
                    // noti 1 turns the sound switch on and stores "sound" as the shared
                    // notification mode; any other value stores "vibrate".
                    if (noti == 1) { //1 sound, 2 vibrate
                        sw_sound.setCheckedNoEvent(true);
                        mMain.gv.setSharedMem("notification", "sound");
                    } else {
                        sw_sound.setCheckedNoEvent(false);
                        mMain.gv.setSharedMem("notification", "vibrate");
                    }
                    // Both quiet-hour bounds are in seconds since the epoch, and a 0 in either one
                    // means quiet hours are off.
                    unixTimeStart = jo.getJSONObject("disturbance").getLong("start");
                    unixTimeEnd = jo.getJSONObject("disturbance").getLong("end");

                    if(unixTimeStart == 0 || unixTimeEnd == 0) {
                        sw_alarm_on_off.setCheckedNoEvent(false);
                    } else {
                        // Uses setChecked with its event, so the listener sees true and shows the
                        // start/end row; that branch sends nothing, so no request loop arises.
                        sw_alarm_on_off.setChecked(true);
                        tv_start_date.setText(unixTimeToString(unixTimeStart));
                        tv_end_date.setText(unixTimeToString(unixTimeEnd));
                    }
                } else {
                    Log.w(TAG, "Read failed:"+jo.toString());
                }
            } else {
                ((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));
            }
        } catch (Exception e) {
            ((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));
        }
        finishRequest();
    }

    /**
     * Reads the current switch states and quiet-hour bounds and always sends the complete settings
     * set, not just the value that changed.
     */
    public void authSetAppSettings() {
        Log.d(TAG, "authSetAppSettings");
        AppNotifyData p = new AppNotifyData("auth-set-app-settings");

        try {
            RainbirdGeoMemberDB user = ((MainDashboardActivity)getActivity()).getCurrentUser();

            if (sw_storm.isChecked()) {
                // Checked sends 2 and unchecked sends 1; the same mapping applies to flood,
                // drought and etc.
                p.setParam("storm", 2);
            } else {
                p.setParam("storm", 1);
            }
            if (sw_flood.isChecked()) {
                p.setParam("flood", 2);
            } else {
                p.setParam("flood", 1);
            }
            if (sw_water.isChecked()) {
                p.setParam("drought", 2);
            } else {
                p.setParam("drought", 1);
            }
            if (sw_etc.isChecked()) {
                p.setParam("etc", 2);
            } else {
                p.setParam("etc", 1);
            }

            // Also updates the shared notification mode locally right away, before the server
            // replies.
            if(sw_sound.isChecked()) {
                p.setParam("noti", 1);
                mMain.gv.setSharedMem("notification", "sound");
            } else {
                p.setParam("noti", 2);
                mMain.gv.setSharedMem("notification", "vibrate");
            }
            // Either bound at zero sends both as zero, so a start with no end yet is sent as
            // {start 0, end 0}.
            if (unixTimeStart == 0 || unixTimeEnd == 0) {
                JSONObject d = new JSONObject();
                d.put("start", 0);
                d.put("end", 0);
                p.setParam("disturbance", d);
            } else {
                JSONObject d = new JSONObject();
                d.put("start", unixTimeStart);
                d.put("end", unixTimeEnd);
                p.setParam("disturbance", d);
            }
            mAPI.setParameter(p);
            mAPI.setAccessToken(user.getUserInformation().getString("accessToken"));
            mAPI.request("authSetAppSettings", "authSetAppSettingsCB", "auth");
            prepareRequest();
        } catch (Exception e) {
            Log.e(TAG, "authGetDisasterList Exception");
        }
    }

    /**
     * Only logs the outcome; a failed save does not roll back the switches, which keep their new
     * state on screen.
     */
    public void authSetAppSettingsCB(String url, JSONObject jo, AjaxStatus status) {
        Log.v(TAG, "-authSetAppSettingsCB=" + status.getSource() + ", statusCode=" + status.getCode());
        try {
            if (status.getCode() == 200 && jo != null) {
                Log.v(TAG, "-authSetAppSettingsCB Object="+jo.toString());
                if (jo.getString("ckError").equals("S000001")) {
                    Log.v(TAG, "authSetAppSettingsCB success");
                } else {
                    Log.w(TAG, "Read failed:"+jo.toString());
                }
            } else {
                ((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));
            }
        } catch (Exception e) {
            ((RasBaseFragmentActivity)getActivity()).displayError(getString(R.string.network_error));
        }
        finishRequest();
    }

    /**
     * Calamity codes: 1 storm, 2 flood, 3 drought/water, 4 other. Any other code gets no icon call
     * and so uses the default marker icon. A big marker sits on its cell center; small markers
     * keep their own position. map.clear() first removes every marker from the previous load.
     * Without a map (no location permission) nothing is drawn, but the lists are still reset.
     */
    public void setMarkOnMap() {
        if (map != null) map.clear();
        Log.v(TAG, "map.clear()");
        for(CKDisaster m : finalResultArr) {
            MarkerOptions marker = new MarkerOptions();
            // Small markers use the report's own position; a big flood marker for cell {578,5246}
            // is moved to the cell center at 11.57, 104.93.
            LatLng latLng = new LatLng(m.lat, m.lon);
            if (m.calamity == 1) {
                if (m.bigFlag){
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_storm_big));
                    latLng = new LatLng(m.cenLat, m.cenLon);
                } else {
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_storm_small));
                }
            } else if (m.calamity == 2) {
                if (m.bigFlag) {
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_flood_big));
                    latLng = new LatLng(m.cenLat, m.cenLon);
                } else {
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_flood));
                }
            } else if (m.calamity == 3) {
                if (m.bigFlag) {
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_water_big));
                    latLng = new LatLng(m.cenLat, m.cenLon);
                } else {
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_water));
                }
            } else if (m.calamity == 4) {
                if (m.bigFlag) {
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_etc_big));
                    latLng = new LatLng(m.cenLat, m.cenLon);

                } else {
                    marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag_etc_small));
                }
            }
            marker.position(latLng);
            Log.v(TAG, "map.marker");
            if (map != null) map.addMarker(marker);
        }
        // Resetting both lists here is what stops reports from piling up across reloads.
        // groupIntoGridCell and getFinalArray only ever append, and the callback never clears
        // these two lists before regrouping.
        finalResultArr = new ArrayList<>();
        classifiedGroup = new ArrayList<>();
    }

    /**
     * Builds a high-accuracy request with a 10-second fastest interval and checks it against the
     * device's location settings; both result handlers only log, and the failure handler does so
     * only for a resolvable exception.
     */
    protected void createLocationRequest() {
        Log.v(TAG, "createLocationRequest");
        mLocationRequest = new LocationRequest();
        mLocationRequest.setFastestInterval(10000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        SettingsClient settingsClient = LocationServices.getSettingsClient(getContext());
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());

        task.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                Log.v(TAG, "OnSuccessListener");
            }
        });
        task.addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException){
                    Log.v(TAG, "OnFailureListener");
                }
            }
        });

    }

    // screenshot

    public void captureScreen() {
        // The snapshot arrives asynchronously in onSnapshotReady, which hands the bitmap to
        // takeScreenShot; map must already be set by onMapReady.
        GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                Log.v(TAG, "onSnapshotReady");
                takeScreenShot(bitmap);
            }
        };
        map.snapshot(callback);
    }

    public void takeScreenShot(Bitmap bmOverlay) {
        // The canvas draws straight onto the snapshot bitmap, so the watermark becomes part of the
        // shared image.
        Canvas canvas = new Canvas(bmOverlay);
        String shareText = "";
        // Without a location fix it returns here, and nothing is shared.
        if (myCurrentLocation == null) return;
        shareText= getAddressFromLocation(myCurrentLocation.getLatitude(), myCurrentLocation.getLongitude())+"\n";
        Double lat = myCurrentLocation.getLatitude();
        Double lon = myCurrentLocation.getLongitude();

        ArrayList<CKDisaster> disasterInRange = new ArrayList<>();

        for (int i = 0; i < disasters.size(); i++) {
            // The distance comes from the host activity, and 2000 is compared in whatever units
            // that method returns.
            double distanceBtwTwoPoints = ((MainDashboardActivity)getActivity()).getDistanceBtwTwoPoints(lat, lon,
                    disasters.get(i).lat, disasters.get(i).lon);
            if(2000 > distanceBtwTwoPoints) {
                disasterInRange.add(disasters.get(i));
            }
        }

        //distance < 2000
        Log.v(TAG, "Filtered Items="+disasterInRange.size());
        if (disasterInRange.size() != 0) {
            ArrayList<CKDisaster> storm = new ArrayList<>();
            ArrayList<CKDisaster> flood = new ArrayList<>();
            ArrayList<CKDisaster> water = new ArrayList<>();
            ArrayList<CKDisaster> etc = new ArrayList<>();

            // Only codes 1 to 4 are counted; reports with any other code are left out of the share
            // text.
            for (CKDisaster k:disasterInRange) {
                if (k.calamity == 1) {
                    storm.add(k);
                } else if (k.calamity == 2) {
                    flood.add(k);
                } else if (k.calamity ==3) {
                    water.add(k);
                } else if (k.calamity ==4) {
                    etc.add(k);
                }
            }
            if (storm.size() != 0) {
                // Each line holds a localized label, the count and the create time of the last
                // report in that list, which follows the server's list order, formatted by
                // unixTimeToStringDate.
                shareText += getResources().getString(R.string.main_tab_map_storm_report) + " " + storm.size() + " "
                        + getResources().getString(R.string.main_tab_map_string_from) + " "
                        + unixTimeToStringDate(storm.get(storm.size() - 1).create)+"\n";
            }
            if (flood.size() != 0) {
                shareText += getResources().getString(R.string.main_tab_map_flood_report) + " " + flood.size() + " "
                        + getResources().getString(R.string.main_tab_map_string_from) + " "
                        + unixTimeToStringDate(flood.get(flood.size() - 1).create)+"\n";
            }
            if (water.size() != 0) {
                shareText += getResources().getString(R.string.main_tab_map_watershortage_report) + " " + water.size() + " "
                        + getResources().getString(R.string.main_tab_map_string_from) + " "
                        + unixTimeToStringDate(water.get(water.size() - 1).create)+"\n";
            }
            if (etc.size() != 0) {
                shareText += getResources().getString(R.string.main_tab_map_etc_report) + " " + etc.size() + " "
                        + getResources().getString(R.string.main_tab_map_string_from) + " "
                        + unixTimeToStringDate(etc.get(etc.size() - 1).create)+"\n";
            }
        }

        Bitmap waterMarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_share_rainbirdgeo);
        int w = waterMarkBitmap.getWidth();
        int h = waterMarkBitmap.getHeight();
        // Places the watermark 30 px in from the right and bottom edges: a 1080×1920 snapshot with
        // a 200×80 watermark gives left 850 and top 1810, so dst is (850, 1810, 1050, 1890).
        int left = bmOverlay.getWidth()-w-30;
        int top = bmOverlay.getHeight()-h-30;
        Rect src = new Rect(0, 0, waterMarkBitmap.getWidth(), waterMarkBitmap.getHeight());
        Rect dst = new Rect(left,top, w+left, h+top);
        canvas.drawBitmap(waterMarkBitmap, src, dst, new Paint());

        // The saved file's path is then turned into a URI for the share intent.
        String imgPath = AppUtil.saveBitmap2File("rainbirdgeo", bmOverlay);
        File file=new File(imgPath);
        Uri imgUri=Uri.fromFile(file);

        if (Build.VERSION.SDK_INT >= 24) {
            Log.v(TAG, "24 이상?");
            imgUri = FileProvider.getUriForFile(
                    getActivity(),
                    getActivity().getApplicationContext()
                            .getPackageName() + ".provider", new File(imgPath));
        }
        String shareSubject = getResources().getString(R.string.main_tab_share_title);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,shareSubject);
        sharingIntent.setType("image/*");
        // NEW_TASK lets the chooser start as its own task.
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sharingIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
        // The chooser title is an empty string, so the system shows the intent targets with no
        // heading text.
        startActivity(Intent.createChooser(sharingIntent, ""));
    }

    /**
     * Sends an image-type ACTION_SEND intent limited to one app package; startActivity throws
     * ActivityNotFoundException when that package is not installed.
     */
    public void shareFacebook() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("image/*");
        share.setPackage("com.facebook.katana");
        startActivity(share);
    }

    /**
     * Like unixTimeToString, but uses a year-month-day format with seconds; for example, 86400
     * shows as 1970-01-02 00:00:00 on a device whose zone is UTC.
     */
    String unixTimeToStringDate(long unixTime) { // unixTime is in seconds
        java.util.Date time = new java.util.Date(unixTime*1000);
        SimpleDateFormat sft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sft.format(time);
    }


}
