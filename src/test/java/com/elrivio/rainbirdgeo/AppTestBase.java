package com.elrivio.rainbirdgeo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.elrivio.ckpushapi.common.AppUtil;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.frame.RasBaseFragment;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.elrivio.rainbirdgeo.activity.SplashActivity;
import com.elrivio.rainbirdgeo.model.RainbirdGeoMemberDB;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.server.RestServer;

/** Runs the app as its launcher starts it, against the REST server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String DEVICE_ID = "device-0001";
    protected static RestServer server;
    protected ActivityController<MainDashboardActivity> dashboard;

    /** The stand-in listens where config.json's api_url points. */
    @Before
    public void startServer() {
        server = RestServer.start(Uri.parse(AppMain.getInstance().config.getString("api_url")).getPort());
        server.reset();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The dashboard's page on top: the last extra page opened, or the main tab. */
    protected RasBaseFragment top() {
        return (RasBaseFragment) dashboard.get().getActiveFragment();
    }

    /** How often the app called that api on the REST server stand-in. */
    static int calls(String api) {
        return Collections.frequency(server.calls(), api);
    }

    /** The drawable resource the image view shows. */
    static int resOf(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The phone's id and the permissions the app asks for at start. */
    protected static void grantDevice() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
    }

    /** Lets the main looper and the app's own threads (requests, timers) run for ms. */
    public static void run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds, at most timeoutMs; returns the condition. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            run(20);
        }
        return condition.getAsBoolean();
    }

    /** From the launcher: the splash, then the dashboard that it opens after 2 s. */
    protected MainDashboardActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashActivity.class);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
        dashboard = Robolectric.buildActivity(MainDashboardActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        run(300);
        return dashboard.get();
    }

    /** POSTs a call to the REST server stand-in as the app's handler does; returns the reply. */
    protected static JSONObject post(String api, JSONObject body, String accessToken) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppMain.getInstance().config.getString("api_url") + api).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        if (accessToken != null) c.setRequestProperty("Authorization", accessToken);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        boolean ok = c.getResponseCode() < 400;
        try (Scanner s = new Scanner(ok ? c.getInputStream() : c.getErrorStream(), "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /**
     * A member that signed up on an earlier start: on the server, and stored on the phone as the
     * app stores it. Returns the member as the server signed it in.
     */
    protected static JSONObject storeMember() throws Exception {
        grantDevice();
        JSONObject signup = new JSONObject().put("userId", DEVICE_ID).put("password", AppUtil.getMD5("1234"))
                .put("gender", "M").put("birthday", 315532800L);
        post("openSignup", signup, null);
        JSONObject member = post("openSignin", new JSONObject().put("userId", DEVICE_ID)
                .put("password", AppUtil.getMD5("1234")).put("socialId", "").put("socialType", 0), null);
        new RainbirdGeoMemberDB(member).upsertDB();
        return member;
    }

    /** A stored member's start: the login page signs in and the dashboard reaches the map tab. */
    protected MainDashboardActivity launchSignedIn() throws Exception {
        storeMember();
        MainDashboardActivity activity = launch();
        runUntil(() -> !server.fcmTokens().isEmpty(), 5000);
        run(300);
        return activity;
    }
}
