/*
 * Searches addresses with Google Places autocomplete and lists the results together with up to
 * three places saved in Realm. A background thread waits for the predictions and requests each
 * prediction's place details. Each details callback adds its place when it lies within 17000 of
 * the coordinates passed as fragment parameters. The list addressItems is shared by the adapter,
 * the stored-place load and those callbacks, and compareValue with countOfCallBackFunc decide when
 * the adapter is refreshed. Picking a row saves it in Realm or raises its count, then posts
 * messages that open a report popup at its coordinates.
 */
package com.elrivio.rainbirdgeo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppDefine;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.ckpushapi.frame.RasBaseFragment;
import com.elrivio.ckpushapi.frame.RasBaseFragmentActivity;
import com.elrivio.rainbirdgeo.R;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.elrivio.rainbirdgeo.adapter.AddressListAdapter;
import com.elrivio.rainbirdgeo.model.CKPlace;
import com.elrivio.rainbirdgeo.model.RealmPlace;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AddressSearchFragment extends RasBaseFragment {
    public static final int layout_fragment = R.layout.fragment_address_search;

    public String TAG = "AlarmsFragment";
    Button btn_address_search;
    EditText et_search_address;
    ListView address_list;
    InputMethodManager inputMethodManager;
    ImageView iv_network_message;

    ProgressWheel progress_wheel;

    AppMain mMain = AppMain.getInstance();
    AppLog Log = AppLog.getInstance();
    /**
     * Set in onCreate from the "num" argument, or 1 when the fragment has no arguments.
     */
    int mNum;

    /**
     * Created in setupLayout; the search thread uses it for predictions and then for one
     * place-details request per prediction.
     */
    protected GeoDataClient mGeoDataClient;

    AddressListAdapter addrListAdapter;
    /**
     * Number of predictions from the latest search; notifyDataChange refreshes once the callback
     * count reaches it. It is 0 until a search returns, so before that any callback refreshes.
     */
    int compareValue = 0;
    /**
     * Counts place-details callbacks; it is reset only when the search field is touched, not when
     * a new search starts.
     */
    int countOfCallBackFunc = 0;

    /**
     * Backing list of the adapter: stored places are added first and search results are appended
     * after them.
     */
    ArrayList<CKPlace> addressItems = new ArrayList<>();

    /**
     * Main coordinates read in setupLayout; each place's distance is measured from them.
     */
    double latitude;
    double longitude;

    /**
     * Both progress methods need setupLayout to have found progress_wheel first.
     */
    public void prepareRequest() {
        progress_wheel.setVisibility(View.VISIBLE);

    }

    public void finishRequest() {
        progress_wheel.setVisibility(View.GONE);
    }
    /**
     * Sets the host activity's side menu from the "pg_address_list" config string; called at start
     * and again on each "page-selected" event, and always returns 0.
     */
    public int setActionBarOn() {
        RasBaseFragmentActivity activity = (RasBaseFragmentActivity) getActivity();
        activity.setSideMenu(mMain.config.getString("pg_address_list"), null);
        return 0;
    }
    /**
     * Puts num in the arguments bundle, which onCreate reads back.
     */
    public static AddressSearchFragment newInstance(int num) {
        AddressSearchFragment f = new AddressSearchFragment();
        Bundle args = new Bundle();
        args.putInt("num", num);
        f.setArguments(args);
        return f;
    }
    /**
     * Sets the side menu and shows the stored places before any search is made.
     */
    void startFragment(Bundle saved) {
        setActionBarOn();
        getStoredAddress();
    }

    /**
     * Wraps id in a "menu-click" notification and posts it to the host activity as a button-click
     * message.
     */
    void sendMenuClick(String id) {
        AppNotifyData notify = new AppNotifyData("menu-click");
        notify.setParam("id", id);
        notify.setParam("_must", "Y");
        RasBaseFragmentActivity activity = (RasBaseFragmentActivity) getActivity();
        activity.postMessage(AppDefine.NOTI_BUTTON_CLICK, notify, 0);
    }

    /**
     * Only the search button is handled: its trimmed text starts a search and the keyboard is
     * hidden. An empty query still starts a search.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.v(TAG, "id=" + v.getId());
            if (v.getId() == R.id.btn_address_search) {
                startAddressSearch(et_search_address.getText().toString().trim());

                hideKeyboard();
            }
        }
    };

    /**
     * Calls getView, so it only works after onCreateView has returned the inflated layout.
     */
    void setupLayout(Bundle saved) {
        Log.i(TAG, "setupLayout:" + saved);
        View v = getView();

        // The Places client is built with null options and serves both the autocomplete and the
        // place-details requests.
        mGeoDataClient = Places.getGeoDataClient(getActivity(), null);

        btn_address_search = (Button)v.findViewById(R.id.btn_address_search);
        btn_address_search.setOnClickListener(buttonClickListener);

        et_search_address = (EditText)v.findViewById(R.id.et_search_address);
        et_search_address.requestFocus();   // 포커스 주기

        // The cast means this fragment must be hosted by MainDashboardActivity; hideKeyboard later
        // reuses the same manager.
        inputMethodManager = (InputMethodManager)((MainDashboardActivity)getActivity()).getSystemService(getContext().INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(et_search_address, InputMethodManager.SHOW_IMPLICIT);
        // Each touch clears the list, resets both callback counters and reloads the stored places,
        // so the next search starts from a fresh list.
        et_search_address.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.v(TAG, "Touch");
                addressItems.clear();
                compareValue = 0;
                countOfCallBackFunc = 0;
                getStoredAddress();

                // Returning false leaves the touch to the EditText, so its own focus and cursor
                // handling still happen.
                return false;
            }
        });

        address_list = (ListView)v.findViewById(R.id.address_list);
        addrListAdapter = new AddressListAdapter(getContext(), addressItems);
        address_list.setAdapter(addrListAdapter);
        address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int itemPos, long id) {
                Log.v(TAG, "address_list item clicked position=" + itemPos);

                // 키보드 안보이게
                hideKeyboard();

                // 기존 리스트에 있으면 count 증가 하고 없으면 새롭게 아이템 추가
                // name, address, lat, lon, count
                Realm realm = Realm.getDefaultInstance();

                // executeTransaction commits when execute returns and cancels the write if it
                // throws.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery <RealmPlace> query = realm.where(RealmPlace.class);
                        // Places are matched by name only, so two places with the same name share
                        // one record and one count.
                        query.equalTo("name", addrListAdapter.getItem(itemPos).name);
                        RealmResults <RealmPlace> matches = query.findAll();

                        Log.v(TAG, "result1 .size=" + matches.size());
                        // 기존에 리스트에 없는 값이면
                        if(matches.size() == 0){
                            Log.v(TAG, "처음 생성 합니다.");

                            // A new record gets its name, address and coordinates; its count is
                            // not set here, so it keeps whatever value it was created with.
                            RealmPlace realmPlace = realm.createObject(RealmPlace.class);
                            realmPlace.setName(addrListAdapter.getItem(itemPos).name);
                            realmPlace.setAddress(addrListAdapter.getItem(itemPos).address);
                            realmPlace.setLat(addrListAdapter.getItem(itemPos).lat);
                            realmPlace.setLon(addrListAdapter.getItem(itemPos).lon);
                        } else{
                            Log.v(TAG, "이미 존재 합니다.");

                            // findFirst returns one of the name matches; raising its count moves
                            // it up in the order getStoredAddress uses.
                            RealmPlace realmPlace = query.findFirst();
                            realmPlace.setCount(realmPlace.getCount() + 1);
                        }
                    }
                });
                realm.close();

                // Edit 창 Text 삭제 하기.
                et_search_address.setText("");

                // 기존의 보고 팝업 제거 하기
                sendMenuClick("cancel");

                // 선택한 위도 경도 뽑아내기.
                AppNotifyData sendNotifyData = new AppNotifyData("report-popup");
                // The popup message carries the chosen row's coordinates and is posted after the
                // "cancel" click, as a UI-change message.
                sendNotifyData.setParam("id", "report-popup");
                sendNotifyData.setParam("lat", addrListAdapter.getItem(itemPos).lat);
                sendNotifyData.setParam("lon", addrListAdapter.getItem(itemPos).lon);
                sendNotifyData.setParam("_must", "Y");
                ((RasBaseFragmentActivity) getActivity()).postMessage(AppDefine.NOTI_UI_CHANGE, sendNotifyData, 0);
            }
        });



        // prepareRequest and finishRequest both depend on this lookup.
        progress_wheel = (ProgressWheel) v.findViewById(R.id.progress_wheel);

        // mainLatitude, mainLongitude
        latitude = getParameter().getFloat("lat");
        // Both values are read with getFloat and widened to double, so they carry only float
        // precision.
        longitude = getParameter().getFloat("lon");
    }

    /**
     * Uses the search field's window token, so setupLayout must already have set both fields.
     */
    private void hideKeyboard(){
        inputMethodManager. hideSoftInputFromWindow(et_search_address.getWindowToken(), 0);
    }

    // Refreshes the list once every expected place callback has arrived
    void notifyDataChange(int callCount) {
        Log.e(TAG, "compareValue = " + compareValue);
        Log.e(TAG, "call count = " + callCount);

        // Example: 4 predictions set compareValue to 4; calls with 1, 2 and 3 skip, and the call
        // with 4 refreshes. Places added by the earlier callbacks only appear then, and any later
        // call with a higher count refreshes again.
        if ( compareValue <= callCount) {
            Log.e(TAG, "지금이다.");

            addrListAdapter.notifyDataSetChanged();
        }
    }

    // Adds up to three stored places, most used first
    void getStoredAddress() {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery <RealmPlace> query = realm.where(RealmPlace.class);
        RealmResults <RealmPlace> storedPlaces = query.findAll();
        // The sort by count in descending order means the most selected places come first.
        storedPlaces = query.findAll().sort("count", Sort.DESCENDING);

        // When nothing is stored, the Realm is closed and the adapter is not refreshed.
        if (storedPlaces.size() == 0) { realm.close(); return; }

        for (int i=0; i<storedPlaces.size(); i++) {
            // Example: with 5 stored places, indexes 0 to 2 are added and the loop stops at 3.
            if ( i >= 3 ) break;

            // Fields are copied into a new CKPlace while the Realm is still open, because results
            // from a closed Realm cannot be read.
            CKPlace ckp = new CKPlace();
            ckp.name = storedPlaces.get(i).getName();
            ckp.address = storedPlaces.get(i).getAddress();
            ckp.lat = storedPlaces.get(i).getLat();
            ckp.lon = storedPlaces.get(i).getLon();

            // Appends only: the list is not cleared here, so a caller that wants a fresh list
            // clears it first, as the touch listener does.
            addressItems.add(ckp);
        }

        Log.v(TAG, "result1=" + storedPlaces.toString());
        realm.close();

        addrListAdapter.notifyDataSetChanged();
    }

    Thread addressThread = null;

    /**
     * Each call creates and starts a new thread, since addressThread is set to null before the
     * check. The blocking wait below therefore runs off the main thread.
     */
    void startAddressSearch(final String addressQuery) {
        addressThread = null;

        if (addressThread == null) {
            addressThread = new Thread() {
                @Override
                public void run() {
                    // A fixed southwest/northeast rectangle biases the predictions; it is not
                    // built from the latitude and longitude fields.
                    LatLngBounds bounds = new LatLngBounds(new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));

                    // The autocomplete request uses the fixed bounds and no filter.
                    Task<AutocompletePredictionBufferResponse> results =
                            mGeoDataClient.getAutocompletePredictions(addressQuery, bounds, null);
                    // Wait for the request to finish
                    try {
                        Log.v(TAG, "resultsresults=" + results);

                        // Blocks this thread for up to 60 seconds. A failure or timeout is only
                        // printed; if the task is still unfinished or has failed, getResult below
                        // throws one of the exceptions caught there.
                        Tasks.await(results, 60, TimeUnit.SECONDS);
                    } catch (ExecutionException | InterruptedException | TimeoutException e) {
                        e.printStackTrace();
                    }

                    try {
                        // Throws if the query failed or did not complete in time
                        AutocompletePredictionBufferResponse predictions = results.getResult();
                        // Set on this thread before any details request is sent, so the callbacks
                        // compare against this search's prediction count.
                        compareValue = predictions.getCount();

                        Log.i(TAG, "Query completed. Received " + predictions.getCount() + " predictions.");

                        ArrayList<AutocompletePrediction> arrayResults = new ArrayList<>();

                        // Get allpredictions from buffer
                        for (int i = 0; i < predictions.getCount(); i++) {
                            arrayResults.add(predictions.get(i));
                        }

                        // Place IDs are read and the details requests sent before the release
                        // below, because buffer items cannot be used once the buffer is released.
                        if (arrayResults.size() > 0) {
                            for (int i = 0; i < arrayResults.size(); i++) {
                                // A listener added without an executor runs on the main thread, so
                                // the callback changes addressItems and the adapter there.
                                mGeoDataClient.getPlaceById(arrayResults.get(i).getPlaceId())
                                        .addOnCompleteListener(mUpdatePlaceDetailsCallback);
                            }
                        }
                        predictions.release();
                    } catch (RuntimeExecutionException | IllegalStateException e) {
                        // The query did not complete successfully
                        Log.e(TAG, "Error getting autocomplete prediction API call");
                    }
                }
            };
            addressThread.start();
        }
    }

    /**
     * Callback for place details; adds places near the main coordinates to the address list.
     */
    private OnCompleteListener<PlaceBufferResponse> mUpdatePlaceDetailsCallback
            = new OnCompleteListener<PlaceBufferResponse>() {
        @Override
        public void onComplete(Task<PlaceBufferResponse> task) {
            // Each callback handles the first place of its buffer. Each one, also when it failed or
            // its place was left out, is counted toward the refresh after its place was added.
            PlaceBufferResponse places = null;
            try {
                places = task.getResult();

                // Get the Place object from the buffer.
                final Place place = places.get(0);

                Log.v(TAG, "PLACE NAME=" + place.getName());
                Log.v(TAG, "PLACE ADDRESS=" + place.getAddress());
                Log.v(TAG, "PLACE Lat=" + place.getLatLng().latitude);
                Log.v(TAG, "PLACE Lon=" + place.getLatLng().longitude);
                // The log shows the count before this callback; the first callback logs 0 and
                // passes 1 to notifyDataChange below.
                Log.v(TAG, "Call back 몇번 째??" + countOfCallBackFunc);

                // Main 좌표에서 이 좌표는 전체적으로 얼마나 떨어져 있냐.
                double distance = ((MainDashboardActivity)getActivity()).getDistanceBtwTwoPoints(latitude, longitude, place.getLatLng().latitude, place.getLatLng().longitude);
                Log.v(TAG, "DISTANCE BTW TWO POINTS=" + distance);

                // Example: a distance of 16999.9, in whatever units getDistanceBtwTwoPoints
                // returns, adds the place, while 17000 does not.
                if (distance < 17000) {
                    CKPlace cp = new CKPlace();
                    // Name and address are turned into strings before the buffer is released in
                    // finally.
                    cp.name = place.getName().toString();
                    cp.address = place.getAddress().toString();
                    cp.lat = place.getLatLng().latitude;
                    cp.lon = place.getLatLng().longitude;

                    addressItems.add(cp);
                }
            } catch (RuntimeRemoteException e) {
                // Request did not complete successfully
                Log.e(TAG, "Place query did not complete.");
                return;
            } catch (IllegalStateException e) {
                Log.e(TAG, "IllegalStateException not exist place");
            } catch (Exception e) {
                Log.e(TAG, "SEARCH ERROR!!!!!!");
            } finally {
                // places is still null when getResult threw, so only a buffer that was actually
                // obtained is released.
                if (places != null) places.release();
                notifyDataChange(++countOfCallBackFunc);
            }
        }
    };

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
        View v = inflater.inflate(R.layout.fragment_address_search, container, false);
        Log.i(TAG, "@onCreateView:v="+v+", saved="+saved);
        return v;
    }

    @Override
    public void onActivityCreated (Bundle saved) {
        super.onActivityCreated(saved);
        Log.i(TAG, "@onActivityCreated:saved=" + saved);
        // setupLayout must come first: startFragment loads stored places into the adapter that
        // setupLayout creates.
        setupLayout(saved);
        startFragment(saved);
    }

    @Override
    public void notifyEvent(AppNotifyData notify) {
        Log.d(TAG, "notifyEvent:" + notify);
        String type = notify.getType();

        // Only "page-selected" is handled, and it re-applies the side menu.
        if ( type.equals("page-selected") ) {
            setActionBarOn();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "@onDestroy");
        // Hides the keyboard before teardown; this relies on setupLayout having set the manager
        // and the search field.
        hideKeyboard();
        super.onDestroy();
    }
}
