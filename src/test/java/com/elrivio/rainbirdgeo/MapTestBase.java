package com.elrivio.rainbirdgeo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import com.elrivio.ckpushapi.common.AppUtil;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The map tab after a stored member's login, and the little steps the map jobs share. */
abstract class MapTestBase extends AppTestBase {
    static final double LAT = 11.5625, LON = 104.9161;
    MainDashboardActivity activity;
    private GoogleMap map;

    static LocationManager locations() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    static void gps(boolean on) {
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /** GPS as given, a stored member's login; the first-login help page closed with its button. */
    MainDashboardActivity onMap(boolean gpsOn) throws Exception {
        gps(gpsOn);
        activity = launchSignedIn();
        runUntil(() -> "report_help".equals(top().getCType()), 3000);
        click(page(R.id.btn_close));
        runUntil(() -> !activity.isExtraOpened(), 3000);
        return activity;
    }

    GoogleMap map() {
        if (map == null) {
            MapFragment f = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapFragment);
            f.getMapAsync(m -> map = m);
            runUntil(() -> map != null, 3000);
        }
        return map;
    }

    /** Waits until the map shows these flags (any order), then asserts it does. */
    void assertFlags(String... expected) {
        List<String> want = new ArrayList<>(Arrays.asList(expected));
        Collections.sort(want);
        runUntil(() -> flags().equals(want), 5000);
        org.junit.Assert.assertEquals(want, flags());
    }

    /** The markers as "icon@lat,lon", sorted. */
    List<String> flags() {
        List<String> out = new ArrayList<>();
        for (Marker m : map().getMarkers()) out.add(flag(m.getIcon().getResourceId(), m.getPosition().latitude, m.getPosition().longitude));
        Collections.sort(out);
        return out;
    }

    static String flag(int icon, double lat, double lon) {
        return app().getResources().getResourceEntryName(icon) + String.format(Locale.ROOT, "@%.4f,%.4f", lat, lon);
    }

    /** A location fix, as the network provider the map tab listens to gives it. */
    static void fix(double lat, double lon) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations()).simulateLocation(l);
        run(100);
    }

    /** What the map tab's Geocoder answers for any place. */
    void address(String line) {
        Address a = new Address(Locale.ROOT);
        a.setAddressLine(0, line);
        Geocoder g = ReflectionHelpers.getField(activity.getFragment(0), "geocoder");
        shadowOf(g).setFromLocation(Arrays.asList(a));
    }

    /** Waits for the top page to be of that type; returns whether it is. */
    boolean onTop(String ctype) {
        return runUntil(() -> ctype.equals(top().getCType()), 3000);
    }

    static String time(Object seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(((Number) seconds).longValue() * 1000));
    }

    <T extends View> T page(int id) {
        return top().getView().findViewById(id);
    }

    <T extends View> T tab(int id) {
        return activity.getFragment(0).getView().findViewById(id);
    }

    static void click(View v) {
        v.performClick();
        run(100);
    }

    /** The app's own message bus (what 9903 carries: delete-message, change-message, reload-map). */
    void bus(String type, String rid) {
        AppNotifyData d = new AppNotifyData(type);
        d.setParam("rid", rid);
        d.setParam("_must", "Y");
        activity.postMessage(9903, d, 0);
        run(100);
    }

    static boolean waitCalls(String api, int n) {
        return runUntil(() -> calls(api) >= n, 5000);
    }

    /** The access token of the member the app signed in. */
    String token() throws Exception {
        return activity.getCurrentUser().getUserInformation().getString("accessToken");
    }

    /** Another member, signed up and in on the server; returns its access token. */
    static String other() throws Exception {
        JSONObject m = new JSONObject().put("userId", "other").put("password", AppUtil.getMD5("x")).put("gender", "F");
        post("openSignup", m, null);
        return post("openSignin", m.put("socialId", "").put("socialType", 0), null).getString("accessToken");
    }

    /** A report on the server as the app sends it; returns its id. */
    static String report(String token, int calamity, double lat, double lon, String desc) throws Exception {
        JSONObject r = new JSONObject().put("calamity", calamity).put("lat", lat).put("lon", lon)
                .put("address", "Addr " + calamity).put("desc", desc);
        return post("authReportDisaster", r, token).getString("id");
    }
}
