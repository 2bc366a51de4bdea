/*
 * Lists the current user's disaster reports from the server and deletes one on request.
 * onActivityCreated runs setupLayout, which binds the adapter to the disasters list, and then
 * startFragment, which creates the protocol handler and sends the list request. Each request sets
 * its parameters and the user's access token on mAPI and names its callback. The callback checks
 * the HTTP status and the "ckError" code, updates disasters and hides the progress wheel. A
 * "delete-message" event stores the row's index in position, and the delete callback later removes
 * that row.
 */
package com.elrivio.rainbirdgeo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppDefine;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.ckpushapi.frame.RasBaseFragment;
import com.elrivio.ckpushapi.frame.RasBaseFragmentActivity;
import com.elrivio.rainbirdgeo.R;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.elrivio.rainbirdgeo.adapter.DisasterListAdapter;
import com.elrivio.rainbirdgeo.handler.RainbirdGeoProtocolHandler;
import com.elrivio.rainbirdgeo.model.CKDisaster;
import com.elrivio.rainbirdgeo.model.RainbirdGeoMemberDB;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalamityListFragment extends RasBaseFragment {
    public static final int layout_fragment = R.layout.fragment_calamity_list;

    public String TAG = "CalamityListFragment";
    ListView listView;
    ViewGroup lv_current_list;
    ImageView iv_network_message;

    /**
     * Created in startFragment; both requests reuse this one handler and set its parameters and
     * token again each time.
     */
    RainbirdGeoProtocolHandler mAPI;
    DisasterListAdapter mAdapter;

    ProgressWheel progress_wheel;
    /**
     * Adapter row of the pending deletion; it is set from a "delete-message" event and read by
     * authDeleteDisasterCB.
     */
    int position;

    AppMain mMain = AppMain.getInstance();
    AppLog Log = AppLog.getInstance();
    /**
     * Set in onCreate from the "num" argument, or 1 when there are no arguments.
     */
    int mNum;

    public void prepareRequest() {
        progress_wheel.setVisibility(View.VISIBLE);
    }

    public void finishRequest() {
        progress_wheel.setVisibility(View.GONE);
    }
    /**
     * Backing list of mAdapter: the list callback replaces its contents and the delete callback
     * removes one entry.
     */
    ArrayList<CKDisaster> disasters = new ArrayList<>();

    /**
     * Sets the side menu from the "pg_calamity_list" config string and always returns 0; the cast
     * needs a RasBaseFragmentActivity host.
     */
    public int setActionBarOn() {
        RasBaseFragmentActivity activity = (RasBaseFragmentActivity) getActivity();
        activity.setSideMenu(mMain.config.getString("pg_calamity_list"), null);
        return 0;
    }
    public static CalamityListFragment newInstance(int num) {
        CalamityListFragment f = new CalamityListFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }
    /**
     * mAPI must exist before authGetDisasterList is called, since that method uses it right away.
     */
    void startFragment(Bundle saved) {
        setActionBarOn();
        mAPI = new RainbirdGeoProtocolHandler(getActivity(), this);

        authGetDisasterList();
    }

    void sendMenuClick(String id) {
        AppNotifyData notify = new AppNotifyData("menu-click");
        notify.setParam("id", id);
        notify.setParam("_must", "Y");
        RasBaseFragmentActivity activity = (RasBaseFragmentActivity) getActivity();
        activity.postMessage(AppDefine.NOTI_BUTTON_CLICK, notify, 0);
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v(TAG, "id=" + v.getId());

            switch (v.getId()) {
                case R.id.lv_current_list:
                    break;
            }
        }
    };

    /**
     * Runs before startFragment, so the adapter and the progress wheel exist before the first
     * request or callback.
     */
    void setupLayout(Bundle saved) {
        Log.i(TAG, "setupLayout:" + saved);
        View v = getView();

        progress_wheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);

        lv_current_list = (ViewGroup) v.findViewById(R.id.lv_current_list);

        listView = (ListView) v.findViewById(R.id.listView);
        mAdapter = new DisasterListAdapter(getContext(), disasters);
        listView.setAdapter(mAdapter);
    }

    // Get Disaster List From Server
    public void authGetDisasterList() {
        Log.d(TAG, "authGetDisasterList");

        AppNotifyData notify = new AppNotifyData("auth-get-disater-list");
        try {
            RainbirdGeoMemberDB userInfo = ((MainDashboardActivity) getActivity()).getCurrentUser();
            mAPI.setParameter(notify);
            // Any exception while reading the user or token is only logged, and then no request is
            // sent and the wheel is not shown.
            mAPI.setAccessToken(userInfo.getUserInformation().getString("accessToken"));
            // The second argument matches the name of authGetDisasterListCB, the method below that
            // handles the response.
            mAPI.request("authGetDisasterList", "authGetDisasterListCB", "auth");
            // The wheel is shown only when the request call returned without an exception.
            prepareRequest();
        } catch (Exception e) {
            Log.e(TAG, "authGetDisasterList Exception");
        }
    }

    public void authGetDisasterListCB(String url, JSONObject json, AjaxStatus status) {
        Log.v(TAG, "-authGetDisasterListCB="+status.getSource()+", statusCode="+status.getCode());

        try {
            // Only HTTP 200 with a body is read; any other status shows the network error message.
            if (status.getCode() == 200 && json != null) {
                Log.v(TAG,  "-authGetDisasterListCBObject="+json.toString());
                String ec = json.getString("ckError");
                // "S000001" is the success code. "E000100" only logs the server's ckMessage, and
                // other codes are logged as failures; both leave disasters unchanged.
                if (ec.equals("S000001")) {
                    Log.v(TAG, "authGetDisasterListCB success");
                    JSONArray jsonArray = json.getJSONArray("list");

                    // Cleared only on success, so a failed reload keeps the previous rows.
                    disasters.clear();
                    String userId = ((MainDashboardActivity) getActivity()).getCurrentUser().getUserInformation().getString("userId");

                    // Keep only the current user's reports
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CKDisaster ckd = new CKDisaster(jsonArray.getJSONObject(i));

                        // Only reports whose userId is exactly the current user's id are kept.
                        if (ckd.userId.equals(userId)) {
                            disasters.add(ckd);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } else if (ec.equals("E000100")) {
                    Log.v(TAG, json.getString("ckMessage"));
                } else {
                    Log.w(TAG, "Read failed:" + json.toString());
                }
            }
            else  {
                ((RasBaseFragmentActivity) getActivity()).displayError(getString(R.string.network_error));
            }
        } catch (Exception e) {
            ((RasBaseFragmentActivity) getActivity()).displayError(getString(R.string.network_error));
        }
        // Placed outside the try, so the wheel is hidden after the error paths too.
        finishRequest();
    }

    // Delete
    public void authDeleteDisaster(String rid) {
        Log.d(TAG, "authDeleteDisaster");

        // Sends rid as its only parameter; position must already be set, so that the callback
        // removes the right row.
        AppNotifyData notify = new AppNotifyData("auth-report-disaster");
        try {
            RainbirdGeoMemberDB userInfo = ((MainDashboardActivity) getActivity()).getCurrentUser();
            notify.setParam("rid", rid);
            mAPI.setParameter(notify);
            mAPI.setAccessToken(userInfo.getUserInformation().getString("accessToken"));
            mAPI.request("authDeleteDisaster", "authDeleteDisasterCB", "auth");
            prepareRequest();
        } catch (Exception e) {
            Log.e(TAG, "authDeleteDisaster Exception");
        }
    }

    public void authDeleteDisasterCB(String url, JSONObject json, AjaxStatus status) {
        Log.v(TAG, "-authDeleteDisasterCB="+status.getSource()+", statusCode="+status.getCode());

        try {
            if (status.getCode() == 200 && json != null) {
                Log.v(TAG,  "-authDeleteDisasterCB Object="+json.toString());
                String ec = json.getString("ckError");
                if (ec.equals("S000001")) {
                    Log.v(TAG, "authDeleteDisasterCB success");

                    // Removes the row locally instead of reloading the list. Example: position 2
                    // removes the third entry. An out-of-range position throws, which the catch
                    // reports as a network error.
                    disasters.remove(position);
                    mAdapter.notifyDataSetChanged();
                } else if (ec.equals("E000100")) {
                    Log.v(TAG, json.getString("ckMessage"));
                } else {
                    Log.w(TAG, "Read failed:" + json.toString());
                }
            }
            else  {
                ((RasBaseFragmentActivity) getActivity()).displayError(getString(R.string.network_error));
            }
        } catch (Exception e) {
            ((RasBaseFragmentActivity) getActivity()).displayError(getString(R.string.network_error));
        }

        finishRequest();
    }

    void updateUI() {
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
        Log.i(TAG, "@onCreate:saved=" + saved);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle saved) {
        View v = inflater.inflate(R.layout.fragment_calamity_list, container, false);
        Log.i(TAG, "@onCreateView:v="+v+", saved="+saved);
        return v;
    }

    @Override
    public void onActivityCreated (Bundle saved) {
        super.onActivityCreated(saved);
        Log.i(TAG, "@onActivityCreated:saved=" + saved);
        setupLayout(saved);
        startFragment(saved);
    }

    @Override
    public void notifyEvent(AppNotifyData notify) {
        Log.d(TAG, "notifyEvent:" + notify);
        String type = notify.getType();

        if ( type.equals("page-selected") ) {
            setActionBarOn();
        } else if ( type.equals("delete-message") ) {
            // The log shows the position of the previous deletion, because position is assigned on
            // the next line.
            Log.v(TAG, "DELETE API 호출해 주세요. 삭제할 id=" + notify.getString("rid") + "position=" + position);
            // The position is read as a long and narrowed to int, and it must be stored before the
            // request so the callback can read it.
            position = (int) notify.getLong("position");
            authDeleteDisaster(notify.getString("rid"));
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "@onDestroy");
        super.onDestroy();
    }
}
