/*
 * Drives a screen for reporting a calamity at a given location and showing nearby reports from
 * other users. Once the host activity exists, setupLayout binds the views and reads the address
 * and coordinates from the fragment's parameters, and startFragment then requests the disaster
 * list. The list callback keeps entries within 2000 of the current point, fills the shared list
 * behind the adapter and writes per-type counts onto the report buttons. Report, delete and change
 * requests share one protocol handler and pass its result to the host activity as posted messages.
 * Each request shows the progress wheel, and each callback hides it again.
 */
package com.elrivio.rainbirdgeo.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppDefine;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.ckpushapi.frame.RasBaseFragment;
import com.elrivio.ckpushapi.frame.RasBaseFragmentActivity;
import com.elrivio.rainbirdgeo.R;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.elrivio.rainbirdgeo.adapter.PastDisasterListAdapter;
import com.elrivio.rainbirdgeo.handler.RainbirdGeoProtocolHandler;
import com.elrivio.rainbirdgeo.model.CKDisaster;
import com.elrivio.rainbirdgeo.model.RainbirdGeoMemberDB;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalamityReportFragment extends RasBaseFragment {
    /**
     * Layout resource inflated in onCreateView, without attaching it to the container.
     */
    public static final int layout_fragment = R.layout.fragment_calamity_report;
    public String TAG = "CalamityReportFragment";

    /**
     * Shared singletons: the app config supplies the side-menu title, and the logger is used
     * everywhere under the name Log.
     */
    AppMain mMain = AppMain.getInstance();
    AppLog Log = AppLog.getInstance();

    RainbirdGeoProtocolHandler mAPI;

    // Layout Objects
    int mNum;
    /**
     * Two panes switched by the tab buttons: the report buttons and the list of nearby reports,
     * which is cast to ListView.
     */
    ViewGroup lv_report_calamity, lv_current_list;
    Button btn_report_storm, btn_report_flood, btn_report_water, btn_report_etc, btn_tab_report_calamity, btn_tab_current_reports, btn_cancel;
    TextView tv_current_address, tv_storm_desc, tv_flood_desc, tv_water_desc, tv_etc_desc;
    ImageView iv_network_message;
    ProgressWheel progress_wheel;

    // Computing Variables
    ArrayList<CKDisaster> disasters = new ArrayList<CKDisaster>();
    /**
     * The adapter is built in setupLayout over the disasters list above, and authGetDisasterListCB
     * refills that same list in place and then calls notifyDataSetChanged.
     */
    PastDisasterListAdapter mAdapter;
    /**
     * Copied from the fragment parameters in setupLayout; latitude and longitude are the centre
     * point for the distance filter in the list callback.
     */
    String address;
    double latitude;
    double longitude;

    /**
     * Called right after each request is issued, so it needs progress_wheel, which setupLayout
     * assigns.
     */
    public void prepareRequest() {
        progress_wheel.setVisibility(View.VISIBLE);
    }
    /**
     * Called at the end of every callback, whatever the outcome, so the wheel never stays visible
     * after a response arrives.
     */
    public void finishRequest() {
        progress_wheel.setVisibility(View.GONE);
    }

    /**
     * Sets the side menu title from the "pg_calamity_report" config string. It runs at start and
     * again on each "page-selected" event, and the return value is always 0.
     */
    public int setActionBarOn() {
        RasBaseFragmentActivity activity = (RasBaseFragmentActivity) getActivity();
        activity.setSideMenu(mMain.config.getString("pg_calamity_report"), null);
        return(0);
    }

    /**
     * Stores num under "num" in the arguments bundle, which onCreate reads back.
     */
    static public CalamityReportFragment newInstance(int num) {
        CalamityReportFragment c = new CalamityReportFragment();
        Bundle b = new Bundle();
        b.putInt("num", num);
        c.setArguments(b);
        return(c);
    }

    /**
     * Must run after setupLayout: the list request shows progress_wheel, and its callback uses
     * latitude, longitude and mAdapter, all of which setupLayout sets.
     */
    void startFragment(Bundle saved) {
        setActionBarOn();
        mAPI = new RainbirdGeoProtocolHandler(getActivity(), this);

        // 재난관련 제보된 정보가 있는지 확인해본다.
        authGetDisasterList();
    }

    /**
     * Passes a "menu-click" notification with the given id, marked "_must"=Y, to the host activity
     * as NOTI_BUTTON_CLICK. The cancel button and every successful report, delete or change use it
     * with "cancel".
     */
    void sendMenuClick(String menu_id) {
        AppNotifyData notify = new AppNotifyData("menu-click");
        notify.setParam("id", menu_id);
        notify.setParam("_must", "Y");

        RasBaseFragmentActivity act = (RasBaseFragmentActivity) getActivity();
        act.postMessage(AppDefine.NOTI_BUTTON_CLICK, notify, 0);
    }

    /**
     * Binds every view and attaches the one shared click listener to each button, then loads
     * address, lat and lon from the fragment parameters. The float coordinates are widened to
     * double.
     */
    void setupLayout(Bundle saved) {
        Log.i(TAG, "setupLayout:" + saved);

        View layout = getView();

        progress_wheel = (ProgressWheel) layout.findViewById(R.id.progress_wheel);

        btn_report_storm = (Button) layout.findViewById(R.id.btn_report_storm);
        btn_report_storm.setOnClickListener(buttonClickListener);

        tv_current_address = (TextView) layout.findViewById(R.id.tv_current_address);

        btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(buttonClickListener);

        btn_tab_report_calamity = (Button) layout.findViewById(R.id.btn_tab_report_calamity);
        btn_tab_report_calamity.setOnClickListener(buttonClickListener);

        btn_tab_current_reports = (Button) layout.findViewById(R.id.btn_tab_current_reports);
        btn_tab_current_reports.setOnClickListener(buttonClickListener);

        lv_report_calamity = (ViewGroup) layout.findViewById(R.id.lv_report_calamity);
        lv_current_list = (ViewGroup) layout.findViewById(R.id.lv_current_list);
        // The adapter gets the disasters list, so later changes to that list show up after
        // notifyDataSetChanged.
        mAdapter = new PastDisasterListAdapter(getActivity(), disasters);
        ((ListView) lv_current_list).setAdapter(mAdapter);

        btn_report_storm = (Button) layout.findViewById(R.id.btn_report_storm);
        btn_report_storm.setOnClickListener(buttonClickListener);
        tv_storm_desc  = (TextView) layout.findViewById(R.id.tv_storm_desc);

        tv_flood_desc  = (TextView) layout.findViewById(R.id.tv_flood_desc);
        tv_water_desc  = (TextView) layout.findViewById(R.id.tv_water_desc);
        tv_etc_desc    = (TextView) layout.findViewById(R.id.tv_etc_desc);

        btn_report_flood = (Button) layout.findViewById(R.id.btn_report_flood);
        btn_report_flood.setOnClickListener(buttonClickListener);

        btn_report_water = (Button) layout.findViewById(R.id.btn_report_water);
        btn_report_water.setOnClickListener(buttonClickListener);

        btn_report_etc = (Button) layout.findViewById(R.id.btn_report_etc);
        btn_report_etc.setOnClickListener(buttonClickListener);

        // Setting up data
        tv_current_address.setText(getParameter().getString("address"));
        // Only the filter uses these fields; the report buttons read lat, lon and address from
        // getParameter again when clicked.
        address = getParameter().getString("address");
        latitude = getParameter().getFloat("lat");
        longitude = getParameter().getFloat("lon");

        // The report tab starts selected, matching the first pane the user works with.
        btn_tab_report_calamity.setSelected(true);
        btn_tab_current_reports.setSelected(false);
    }

    /**
     * Asks for free text for an "other" report, sent with calamity code 4 and the parameter
     * location and address.
     */
    public void reportEtcCalamityDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.input_calamity));
        alert.setMessage(getString(R.string.input_calamity_desc));

        final EditText et = new EditText(getActivity());
        et.setHint(getString(R.string.input_calamity));
        alert.setView(et);

        alert.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Blank or whitespace-only input sends nothing. Trimming is used only for this
                // check, so non-blank text is sent exactly as typed.
                if(et.getText().toString().trim().isEmpty()==true)
                    return;

                // Coordinates come from getParameter, not the latitude and longitude fields, and
                // are widened from float to double to match authReportDisaster.
                authReportDisaster(4, (double) getParameter().getFloat("lat"), (double) getParameter().getFloat("lon"), getParameter().getString("address"), et.getText().toString());
                dialog.dismiss();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        alert.show();
    }

    /**
     * Routes every button by view id. The storm, flood and water buttons report at once with an
     * empty description, and the etc button opens the text dialog first.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.v(TAG, "id=" + v.getId());
            switch(v.getId()) {
                // Asks the host to close this screen through the same "cancel" menu-click used
                // after a successful request.
                case R.id.btn_cancel:
                    Log.v(TAG, "cancel pressed");
                    sendMenuClick("cancel");
                    break;

                case R.id.btn_report_storm:
                    Log.v(TAG, "폭풍");
                    Log.v(TAG, "신고 위치 lat=" + getParameter().getFloat("lat"));
                    Log.v(TAG, "신고 위치 lon=" + getParameter().getFloat("lon"));
                    // The storm button sends code 1, flood sends 2 and water sends 3.
                    // setReportedCalamityInfo relies on the same codes to group the list.
                    authReportDisaster(1, (double) getParameter().getFloat("lat"), (double) getParameter().getFloat("lon"), getParameter().getString("address"), "");
                    break;

                case R.id.btn_report_water:
                    Log.v(TAG, "가뭄");
                    Log.v(TAG, "신고 위치 lat=" + getParameter().getFloat("lat"));
                    Log.v(TAG, "신고 위치 lon=" + getParameter().getFloat("lon"));
                    authReportDisaster(3, (double) getParameter().getFloat("lat"), (double) getParameter().getFloat("lon"), getParameter().getString("address"), "");
                    break;

                case R.id.btn_report_flood:
                    Log.v(TAG, "홍수");
                    Log.v(TAG, "신고 위치 lat=" + getParameter().getFloat("lat"));
                    Log.v(TAG, "신고 위치 lon=" + getParameter().getFloat("lon"));
                    authReportDisaster(2, (double) getParameter().getFloat("lat"), (double) getParameter().getFloat("lon"), getParameter().getString("address"), "");
                    break;
                case R.id.btn_report_etc:
                    Log.v(TAG, "기타");
                    Log.v(TAG, "신고 위치 lat=" + getParameter().getFloat("lat"));
                    Log.v(TAG, "신고 위치 lon=" + getParameter().getFloat("lon"));

                    // No request is made here; the dialog sends code 4 only once non-blank text is
                    // confirmed.
                    reportEtcCalamityDialog();
                    break;
                case R.id.btn_tab_current_reports:
                    Log.v(TAG, "btn_tab_report_calamity pressed");
                    // The two tab cases mirror each other: the pressed tab is marked selected, the
                    // other is cleared, and only the matching pane stays visible.
                    btn_tab_current_reports.setSelected(true);
                    btn_tab_report_calamity.setSelected(false);
                    lv_report_calamity.setVisibility(View.GONE);
                    lv_current_list.setVisibility(View.VISIBLE);
                    break;
                case R.id.btn_tab_report_calamity:
                    Log.v(TAG, "btn_tab_report_calamity pressed");
                    btn_tab_report_calamity.setSelected(true);
                    btn_tab_current_reports.setSelected(false);
                    lv_report_calamity.setVisibility(View.VISIBLE);
                    lv_current_list.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Reads "num" from the arguments set by newInstance, using 1 when the fragment has no
     * arguments.
     */
    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);

        // fragment에 1:숫자 형태로 넣었던 값을 추출함.
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;

        Log.i(TAG, "@onCreate:saved=" + saved);
    }

    void updateUI() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        View v;
        // With attachToRoot false the inflated view is returned unattached, so the fragment
        // framework adds it to the container itself.
        v = inflater.inflate(layout_fragment, container, false);

        Log.i(TAG, "@onCreateView:v=" + v + ", saved=" + saved);

        return(v);
    }

    @Override
    public void onActivityCreated(Bundle saved) {
        super.onActivityCreated(saved);

        Log.i(TAG, "@onActivityCreated:saved=" + saved);

        // getView() is not null until onCreateView has returned, so binding views here works, and
        // the request starts only after the views exist.
        setupLayout(saved);
        startFragment(saved);
    }

    // Access Token을 넣고 재난정보를 Read하는 API를 호출하는 함수.
    public void authGetDisasterList() {
        // Sends an authenticated request for the disaster list. It carries no location, so the
        // filtering by distance happens in the callback.
        Log.d(TAG, "authGetDisasterList");
        AppNotifyData notify = new AppNotifyData("auth-get-disater-list");

        try {
            MainDashboardActivity act = (MainDashboardActivity) getActivity();
            RainbirdGeoMemberDB u = act.getCurrentUser();

            // Parameters and the access token go on the shared mAPI before request is called. The
            // second argument matches the name of the callback method below, so the two names
            // should be kept in step.
            mAPI.setParameter(notify);
            mAPI.setAccessToken(u.getUserInformation().getString("accessToken"));
            mAPI.request("authGetDisasterList", "authGetDisasterListCB", "auth");

            // 작업 활성화 UI
            prepareRequest();

        }catch (Exception e) {
            // The error path is reached if the host is not a MainDashboardActivity, the user has
            // no accessToken, or the request throws. prepareRequest is then skipped, so the wheel
            // stays hidden.
            Log.e(TAG, "authGetDisasterList Exception");
            ((RasBaseFragmentActivity) getActivity()).displayError(getString(R.string.network_error));
        }
    }

    /**
     * Handles the list response. Success means HTTP 200, a non-null body and ckError "S000001";
     * any other outcome leaves the list and buttons as they were, except that a failure after the
     * clear leaves the list empty.
     */
    public void authGetDisasterListCB(String url, JSONObject in, AjaxStatus status) {
        Log.v(TAG, "-authGetDisasterListCB=" + status.getSource() + ", statusCode=" + status.getCode());

        try {
            // A non-200 status or a null body shows network_error. A missing "ckError" or "list"
            // key throws JSONException, which the outer catch also turns into network_error.
            if( status.getCode() == 200 && in != null ) {
                Log.v(TAG, "-authGetDisasterListCBObject="+in.toString());

                if( in.getString("ckError").equals("S000001") ) {
                    Log.v(TAG, "authGetDisasterListCB success");
                    JSONArray js_array = in.getJSONArray("list");

                    // The list is cleared before parsing, so entries from an earlier response
                    // never remain.
                    disasters.clear();

                    // **** FILTERING LOGIC ****
                    Double filter_distaince_in_m = 2000.0; // 2km
                    Double current_lat = latitude;
                    Double current_lon = longitude;

                    ArrayList<CKDisaster> allDisasters = new ArrayList<CKDisaster>();

                    // Every entry is parsed first; one malformed element throws and aborts the
                    // whole update.
                    for(int num=0; num<js_array.length(); num++) {
                        allDisasters.add(new CKDisaster(js_array.getJSONObject(num)));
                    }

                    // 2km 반경 이내의 재난상황만 디스플레이 해준다.
                    for(CKDisaster item : allDisasters) {
                        // The host activity computes the distance from the current point to each
                        // item. The host must be a MainDashboardActivity, or the cast throws into
                        // the catch.
                        double distance = ((MainDashboardActivity)getActivity()).getDistanceBtwTwoPoints(current_lat, current_lon, item.lat, item.lon);

                        // Items at exactly 2000 are kept and those beyond are dropped; the name
                        // and comment give the unit as metres, about 2 km.
                        if(distance <= filter_distaince_in_m) {
                            Log.v(TAG, "Clicked Lat="+current_lat+", Lon="+current_lon);
                            Log.v(TAG, "ITEM Lat="+item.lat+", Lon="+item.lon);
                            Log.v(TAG, "ITEM DISTANCE="+distance);
                            disasters.add(item);
                        }
                    }

                    // The adapter is refreshed once after the whole filtered list is built, not
                    // once per item.
                    mAdapter.notifyDataSetChanged();

                    // Setting Up Interface the array's information
                    setReportedCalamityInfo();
                }
                else if( in.getString("ckError").equals("E000100") ) {
                    // For "E000100" the server's ckMessage is only logged, and the user sees
                    // nothing.
                    Log.v(TAG, in.getString("ckMessage"));
                }
                else {
                    Log.w(TAG, "Read failed:" + in.toString());
                }
            }
            else {
                // Any HTTP status other than 200, or a missing body, is shown to the user as a
                // generic network error.
                RasBaseFragmentActivity activity = (RasBaseFragmentActivity) getActivity();
                activity.displayError(getString(R.string.network_error));
            }
        }catch (Exception e) {
            // JSON errors and failed casts of getActivity() land here and show the same network
            // error; finishRequest below still runs.
            RasBaseFragmentActivity activity = (RasBaseFragmentActivity) getActivity();
            activity.displayError(getString(R.string.network_error));
        }

        // 작업중단 표시 UI
        finishRequest();
    }

    /**
     * Groups the filtered disasters by calamity code into four buckets; codes other than 1 to 4
     * are ignored.
     */
    public void setReportedCalamityInfo() {
        Log.v(TAG, "Current lat="+latitude);
        Log.v(TAG, "Current lon="+longitude);

        Double filter_distaince_in_m = 2000.0; // 2km
        Double current_lat = latitude;
        Double current_lon = longitude;

        Log.v(TAG, "Filtered Items=" + disasters.size());

        // With no nearby reports, the descriptions and button labels keep their layout defaults.
        if( disasters.size() != 0 ) {

            ArrayList<CKDisaster> storms = new ArrayList<>();
            ArrayList<CKDisaster> floods = new ArrayList<>();
            ArrayList<CKDisaster> waters = new ArrayList<>();
            ArrayList<CKDisaster> etcs = new ArrayList<>();

            // Each item goes into exactly one bucket. For example, codes [1,3,1] give storms=2,
            // waters=1, and floods and etcs stay empty.
            for(CKDisaster item : disasters) {
                if(item.calamity == 1) {
                    storms.add(item);
                }else if(item.calamity == 2) {
                    floods.add(item);
                }else if(item.calamity == 3) {
                    waters.add(item);
                }else if(item.calamity == 4) {
                    etcs.add(item);
                }
            }

            if(storms.size() != 0){
                // The text shows the bucket size and the create time of the bucket's last item in
                // server order. For example, two storms give "reported by 2 from" plus that item's
                // time, and the button label becomes "Me too".
                this.tv_storm_desc.setText("reported by " + storms.size() + " from\n" + unixTimeToStringDate(storms.get(storms.size() - 1).create));
                this.btn_report_storm.setText("Me too");
            }
            if(floods.size() != 0){
                this.tv_flood_desc.setText("reported by " + floods.size() + " from\n" + unixTimeToStringDate(floods.get(floods.size() - 1).create));
                this.btn_report_flood.setText("Me too");
            }
            if(waters.size() != 0){
                this.tv_water_desc.setText("reported by " + waters.size() + " from\n" + unixTimeToStringDate(waters.get(waters.size() - 1).create));
                this.btn_report_water.setText("Me too");
            }
            if(etcs.size() != 0){
                this.tv_etc_desc.setText("reported by " + etcs.size() + " from\n" + unixTimeToStringDate(etcs.get(etcs.size() - 1).create));
                this.btn_report_etc.setText("Me too");
            }
        }
    }

    /**
     * Treats the value as seconds since the epoch and formats it in the device's default time
     * zone.
     */
    String unixTimeToStringDate(long unix_time) {
        // Seconds are scaled to the milliseconds Date expects, so 90 becomes 90000. The long
        // multiplication does not overflow for realistic timestamps.
        Date d = new Date(unix_time * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(d);
    }
    // Access Token을 넣고 재난신고 API를 호출하는 함수.
    public void authReportDisaster(long calamity, Double lat, Double lon, String address, String desc) {
        // Sends an authenticated report with the calamity code, coordinates, address and optional
        // description.
        Log.d(TAG, "authReportDisaster");
        AppNotifyData notify = new AppNotifyData("auth-report-disaster");

        try {
            MainDashboardActivity act = (MainDashboardActivity) getActivity();
            RainbirdGeoMemberDB u = act.getCurrentUser();

            // lat and lon are unboxed with doubleValue, so a null coordinate throws here and
            // reaches the catch.
            notify.setParam("calamity", calamity);
            notify.setParam("lat", lat.doubleValue());
            notify.setParam("lon", lon.doubleValue());
            notify.setParam("address", address);
            notify.setParam("desc", desc);

            mAPI.setParameter(notify);
            mAPI.setAccessToken(u.getUserInformation().getString("accessToken"));
            mAPI.request("authReportDisaster", "authReportDisasterCB", "auth");

            // 작업 활성화 UI
            prepareRequest();

        }catch (Exception e) {
            Log.e(TAG, "authReportDisaster Exception");
            ((RasBaseFragmentActivity) getActivity()).displayError(getString(R.string.network_error));
        }
    }

    /**
     * Follows the same status and ckError checks as the list callback, but on success it closes
     * the screen instead of updating the list.
     */
    public void authReportDisasterCB(String url, JSONObject in, AjaxStatus status) {
        Log.v(TAG, "-authReportDisasterCB=" + status.getSource() + ", statusCode=" + status.getCode());

        try {
            if( status.getCode() == 200 && in != null ) {
                Log.v(TAG, "-authReportDisasterCBObject="+in.toString());

                if( in.getString("ckError").equals("S000001") ) {
                    Log.v(TAG, "authReportDisasterCB success");
                    // After closing, it posts a "report-complete" NOTI_UI_CHANGE so the host can
                    // refresh its own view with the new report.
                    sendMenuClick("cancel");
                    // Refresh the map layer
                    AppNotifyData notify = new AppNotifyData("report-complete");
                    notify.setParam("_must", "Y");

                    RasBaseFragmentActivity act = (RasBaseFragmentActivity) getActivity();
                    act.postMessage(AppDefine.NOTI_UI_CHANGE, notify, 0);
                }
                else if( in.getString("ckError").equals("E000100") ) {
                    Log.v(TAG, in.getString("ckMessage"));
                }
                else {
                    Log.w(TAG, "Read failed:" + in.toString());
                }
            }
            else {
                RasBaseFragmentActivity activity = (RasBaseFragmentActivity) getActivity();
                activity.displayError(getString(R.string.network_error));
            }
        }catch (Exception e) {
            RasBaseFragmentActivity activity = (RasBaseFragmentActivity) getActivity();
            activity.displayError(getString(R.string.network_error));
        }

        // 작업중단 표시 UI
        finishRequest();
    }

    // Access Token을 넣고 재난삭제 API를 호출하는 함수.

    public void authDeleteDisaster(String rid) {
        // Sends a request to delete the report with the given rid; it is called from notifyEvent
        // on a "delete-message" event.
        Log.d(TAG, "authDeleteDisaster");
        AppNotifyData notify = new AppNotifyData("auth-report-disaster");

        try {
            MainDashboardActivity act = (MainDashboardActivity) getActivity();
            RainbirdGeoMemberDB u = act.getCurrentUser();

            notify.setParam("rid", rid);

            mAPI.setParameter(notify);
            mAPI.setAccessToken(u.getUserInformation().getString("accessToken"));
            mAPI.request("authDeleteDisaster", "authDeleteDisasterCB", "auth");

            // 작업 활성화 UI
            prepareRequest();

        }catch (Exception e) {
            // Unlike report and list, a failure here is only logged and shows no error to the
            // user.
            Log.e(TAG, "authDeleteDisaster Exception");
        }
    }

    /**
     * On success it closes the screen and posts "reload-map" as NOTI_UI_CHANGE; other outcomes
     * match the earlier callbacks.
     */
    public void authDeleteDisasterCB(String url, JSONObject in, AjaxStatus status) {
        Log.v(TAG, "-authDeleteDisasterCB=" + status.getSource() + ", statusCode=" + status.getCode());

        try {
            if( status.getCode() == 200 && in != null ) {
                Log.v(TAG, "-authDeleteDisasterCB Object="+in.toString());

                if( in.getString("ckError").equals("S000001") ) {
                    Log.v(TAG, "authDeleteDisasterCB success");
                    // Closing comes first, and the reload message is posted afterwards.
                    sendMenuClick("cancel");
                    // Refresh the map layer
                    AppNotifyData notify = new AppNotifyData("reload-map");
                    notify.setParam("_must", "Y");

                    RasBaseFragmentActivity act = (RasBaseFragmentActivity) getActivity();
                    act.postMessage(AppDefine.NOTI_UI_CHANGE, notify, 0);
                }
                else if( in.getString("ckError").equals("E000100") ) {
                    Log.v(TAG, in.getString("ckMessage"));
                }
                else {
                    Log.w(TAG, "Read failed:" + in.toString());
                }
            }
            else {
                RasBaseFragmentActivity activity = (RasBaseFragmentActivity) getActivity();
                activity.displayError(getString(R.string.network_error));
            }
        }catch (Exception e) {
            RasBaseFragmentActivity activity = (RasBaseFragmentActivity) getActivity();
            activity.displayError(getString(R.string.network_error));
        }


        // 작업중단 표시 UI
        finishRequest();
    }
    /**
     * Sends a request to change the calamity code of report rid. Codes come from alertDialogue, so
     * only 1, 2 or 3 are sent from this fragment.
     */
    public void authChangeDisaster(String rid, int calamity) {
        Log.d(TAG, "authChangeDisaster");
        AppNotifyData notify = new AppNotifyData("auth-change-disaster");

        try {
            MainDashboardActivity act = (MainDashboardActivity) getActivity();
            RainbirdGeoMemberDB u = act.getCurrentUser();

            notify.setParam("rid", rid);
            notify.setParam("calamity", calamity);

            mAPI.setParameter(notify);
            mAPI.setAccessToken(u.getUserInformation().getString("accessToken"));
            mAPI.request("authChangeDisaster", "authChangeDisasterCB", "auth");

            // 작업 활성화 UI
            prepareRequest();

        }catch (Exception e) {
            Log.e(TAG, "authDeleteDisaster Exception");
        }
    }

    /**
     * On success it closes the screen, shows a confirmation message through the host and posts
     * "reload-map"; failures show network_error.
     */
    public void authChangeDisasterCB(String url, JSONObject in, AjaxStatus status) {
        Log.v(TAG, "-authChangeDisasterCB=" + status.getSource() + ", statusCode=" + status.getCode());

        try {
            if( status.getCode() == 200 && in != null ) {
                Log.v(TAG, "-authChangeDisasterCB Object="+in.toString());

                if( in.getString("ckError").equals("S000001") ) {
                    Log.v(TAG, "authChangeDisasterCB success");
                    // The host must be a MainDashboardActivity for displayMessage; otherwise the
                    // cast throws and the catch shows network_error instead.
                    sendMenuClick("cancel");
                    ((MainDashboardActivity)getActivity()).displayMessage("", "Calamity changed successfully");
                    // Refresh the map layer
                    AppNotifyData notify = new AppNotifyData("reload-map");
                    notify.setParam("_must", "Y");

                    RasBaseFragmentActivity act = (RasBaseFragmentActivity) getActivity();
                    act.postMessage(AppDefine.NOTI_UI_CHANGE, notify, 0);
                }
                else if( in.getString("ckError").equals("E000100") ) {
                    Log.v(TAG, in.getString("ckMessage"));
                }
                else {
                    Log.w(TAG, "Read failed:" + in.toString());
                }
            }
            else {
                RasBaseFragmentActivity activity = (RasBaseFragmentActivity) getActivity();
                activity.displayError(getString(R.string.network_error));
            }
        }catch (Exception e) {
            RasBaseFragmentActivity activity = (RasBaseFragmentActivity) getActivity();
            activity.displayError(getString(R.string.network_error));
        }


        // 작업중단 표시 UI
        finishRequest();
    }

    /**
     * Handles messages from the host by type: "page-selected" resets the title, "delete-message"
     * deletes at once, and "change-message" first asks for the new type. Other types are ignored.
     */
    public void notifyEvent(AppNotifyData ad) {
        Log.d(TAG, "notifyEvent:" + ad);

        if( ad.getType().equals("page-selected") ) {
            setActionBarOn();
        }
        else if( ad.getType().equals("delete-message") ) {
            Log.v(TAG, "DELETE API 호출해 주세요. 삭제할 id="+ad.getString("rid"));
            authDeleteDisaster(ad.getString("rid"));
        }
        else if( ad.getType().equals("change-message") ) {
            Log.v(TAG, "Change API 호출해 주세요. 삭제할 id="+ad.getString("rid"));
            alertDialogue(ad.getString("rid"));
        }
    }

    /**
     * Offers the entries of R.array.calamity_list and maps list position to calamity code as
     * position + 1.
     */
    void alertDialogue(final String Rid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("재난 목록")
                .setItems(R.array.calamity_list, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only positions 0 to 2 send a request; any later entry in the array
                        // closes the dialog without a change.
                        if( which == 0 ) {
                            Log.v(TAG, "1번 눌렸습니다.");
                            authChangeDisaster(Rid,1);
                        }
                        else if( which == 1 ) {
                            Log.v(TAG, "2번 눌렸습니다.");
                            authChangeDisaster(Rid,2);
                        }
                        else if( which == 2 ) {
                            Log.v(TAG, "3번 눌렸습니다.");
                            authChangeDisaster(Rid,3);
                        }
                    }
                });
        builder.show();
    }
    /**
     * Only logs before the normal teardown; no request is cancelled here, so a callback may still
     * arrive after this point.
     */
    public void onDestroy() {
        Log.d(TAG, "@onDestroy");
        super.onDestroy();
    }


}
