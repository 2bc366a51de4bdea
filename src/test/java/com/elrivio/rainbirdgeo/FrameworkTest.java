/*
 * Exercises the framework's services as an app's pages call them, mostly on a launched dashboard
 * and also on the splash and help activities. It covers toasts and their registry-kept show
 * limits, the upgrade prompt, GCM register and callback posts, the side menu's scale animation,
 * window capture, list adapters, place autocomplete, the UI object registry, the registry lock and
 * pager swipe switching. tap is the shared hook: it wraps the activity's handler so a test sees
 * each notification the framework sends and can answer it, as the side-menu test answers each
 * scale tick with moveSideMenu. Shown counts, splash starts and the android id live in the AppMain
 * singleton's registry and settings.
 */
package com.elrivio.rainbirdgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrivio.ckpushapi.core.AppDBHelper;
import com.elrivio.ckpushapi.core.AppIntent;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.ckpushapi.customize.AppHelp;
import com.elrivio.ckpushapi.customize.AppSplash;
import com.elrivio.ckpushapi.ext.RasUIObjectManager;
import com.elrivio.ckpushapi.frame.AppViewPager;
import com.elrivio.ckpushapi.frame.RasBaseFragmentActivity;
import com.elrivio.ckpushapi.frame.RasSideMenuBottom;
import com.elrivio.ckpushapi.frame.RasSideMenuRight;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.elrivio.rainbirdgeo.adapter.SupportersListAdapter;
import com.elrivio.rainbirdgeo.custom.PlaceAutocompleteAdapter;
import com.elrivio.rainbirdgeo.fragment.basicFragment;
import com.elrivio.rainbirdgeo.model.CKSupporter;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** The framework's offers to its callers, called as an app calls them, on the dashboard. */
public class FrameworkTest extends AppTestBase {

    /**
     * Sets a handler in front of the activity's own, as a page hands its handler to the activity: each
     * message's data (with its code under "what") is recorded and given to also, then the activity's
     * own handling runs.
     */
    static List<AppNotifyData> tap(RasBaseFragmentActivity a, Consumer<AppNotifyData> also) {
        // Copy-on-write so the test can read seen while the handler is still adding to it.
        List<AppNotifyData> seen = new CopyOnWriteArrayList<>();
        // Kept before replacing, so every message still reaches the activity's own handling
        // afterwards.
        Handler own = a.getHandler();
        a.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                try {
                    // Each message's Bundle must carry a JSON string under "data" and an int under
                    // "what"; text that is not JSON becomes an IllegalStateException and fails the
                    // test.
                    AppNotifyData an = new AppNotifyData(new JSONObject(m.getData().getString("data")));
                    // The int code is stored as a long, so it reads back like any other JSON
                    // number.
                    an.setParam("what", (long) m.getData().getInt("what"));
                    seen.add(an);
                    // also sees the data before the activity's own handler runs, and it is
                    // optional.
                    if (also != null) also.accept(an);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                // Own handling always runs, so tapping never changes what the activity does with a
                // message.
                own.handleMessage(m);
            }
        });
        return seen;
    }

    /** The phone's android id, read again as the framework reads it at start. */
    static String androidId() {
        // Writes a fixed android id into secure settings and makes the framework read it again, so
        // posted fields can be compared with the returned value.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a0d1e2f3");
        AppMain.getInstance().gv.getAndroidID(app());
        return "a0d1e2f3";
    }

    /**
     * Checks the latest toast's text and its look: a solid background of the given colour, with
     * white bold text.
     */
    private static void assertToast(String text, int background) {
        TextView v = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(text, v.getText().toString());
        assertEquals(background, ((ColorDrawable) v.getBackground()).getColor());
        assertEquals(Color.WHITE, v.getCurrentTextColor());
        // Masking with BOLD also accepts a bold-italic face.
        assertEquals(Typeface.BOLD, v.getTypeface().getStyle() & Typeface.BOLD);
    }

    @Test
    public void toastsShowTheirColoursSkipShortMessagesAndStopAtTheLimit() {
        MainDashboardActivity a = launch();
        int orange = 0xFFFFA500;
        // Each kind has its own background: plain toasts blue, information green, notices and
        // one-by-one notices orange, errors red.
        a.displayToast("Saved it");
        assertToast("Saved it", Color.BLUE);
        a.displayInformation("info", 0, "Welcome");
        assertToast("Welcome", Color.GREEN);
        a.displayNotice("notice", 0, "Notice one");
        assertToast("Notice one", orange);
        a.displayNoticeOneByOne("notice1", 0, "One by one");
        assertToast("One by one", orange);
        a.displayError("Broken link");
        assertToast("Broken link", Color.RED);

        // Three-character and two-character messages show no toast, and the skipped information
        // call leaves nothing in the registry under its key.
        int shown = ShadowToast.shownToastCount();
        a.displayToast("abc");
        a.displayError("err");
        a.displayInformation("short", 2, "ab");
        assertEquals(shown, ShadowToast.shownToastCount());
        assertEquals("", AppMain.getInstance().gv.DBHelper.select_registry_safe("short"));

        // a limit of 2: the first two calls show, the third is counted and dropped
        for (int i = 1; i <= 3; i++) a.displayNotice("limited", 2, "Notice " + i);
        // Only two of the three calls showed, while the registry count went on to 3, which
        // getShowCount also reports.
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertToast("Notice 2", orange);
        assertEquals("3", AppMain.getInstance().gv.DBHelper.select_registry_safe("limited"));
        assertEquals(3, a.getShowCount("limited"));
        // A limit of 0 records no count: the earlier info call left its key empty.
        assertEquals("", AppMain.getInstance().gv.DBHelper.select_registry_safe("info"));
    }

    @Test
    public void higherServerVersionOffersTheUpgradeWhichOpensTheStorePage() {
        MainDashboardActivity a = launch();
        while (shadowOf(a).getNextStartedActivity() != null) ;
        // Drains the launch's own started activities first, so the next one read is the store
        // page. A server version code of 2 brings up the prompt, which names the installed and new
        // version names.
        a.checkAppVersion("", 2, "2.0");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals("A new version is available. Installed: 1.0, new: 2.0. Update now?",
                shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so any work posted by the click runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The view intent points at the store's details page for this app's own package.
        assertEquals("market://details?id=com.elrivio.rainbirdgeo", store.getDataString());

        a.checkAppVersion("", 1, "1.0");
        a.checkAppVersion("", 0, "0.9");
        // Codes 1 and 0 show no new dialog, so the latest dialog is still the first.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void gcmRegisterAndCallbackPostTheirFieldsAndGetTheStatus() {
        String androidId = androidId();
        MainDashboardActivity a = launch();
        // Cleared so the status lines matched below can only come from these two calls.
        ShadowLog.clear();
        a.registerGCM("android", "rid-42");
        assertTrue(runUntil(() -> logged("-registerGCMCB:statusCode=200"), 5000));
        String api = AppMain.getInstance().config.getString("api_url");
        // The callback URL is made from the API URL by replacing "/api/" with "/gcm/callback", so
        // the callback goes to the test server too.
        AppMain.getInstance().gv.setSharedMem("gcm_callback_url", api.replace("/api/", "/gcm/callback"));
        a.callbackGCM("tid-7");
        assertTrue(runUntil(() -> logged("-callbackGCMCB:statusCode=200"), 5000));

        List<Map<String, Object>> recs = server.gcmRecords();
        // The server keeps both posts in order: first register with the device fields and the rid,
        // then callback with type "open", the android id and the tid.
        assertEquals(2, recs.size());
        assertEquals("register", recs.get(0).get("kind"));
        assertEquals("android", recs.get(0).get("type"));
        assertEquals("rainbirdgeo", recs.get(0).get("app_id"));
        assertEquals(androidId, recs.get(0).get("android_id"));
        assertEquals("rid-42", recs.get(0).get("gcm_rid"));
        assertEquals("callback", recs.get(1).get("kind"));
        assertEquals("open", recs.get(1).get("type"));
        assertEquals(androidId, recs.get(1).get("android_id"));
        assertEquals("tid-7", recs.get(1).get("tid"));
    }

    private static boolean logged(String msg) {
        // Matches on the end of the message, so whatever the log line starts with is ignored.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith(msg));
    }

    @Test
    public void sideMenuScalesThePageInTwentyTicksAndBack() {
        MainDashboardActivity a = launch();
        // Two image views with fresh ids go to setupSideMenu as its open and close controls;
        // opening hides the first and shows the second, closing swaps them back.
        ImageView open = new ImageView(a), close = new ImageView(a);
        open.setId(View.generateViewId());
        close.setId(View.generateViewId());
        ViewGroup content = a.findViewById(android.R.id.content);
        content.addView(open, new FrameLayout.LayoutParams(40, 40));
        content.addView(close, new FrameLayout.LayoutParams(40, 40));
        a.setupSideMenu(open.getId(), close.getId());

        // a page's view, 1000 x 1000, with its bottom bar and right menu (density 1: 60 and 50 px)
        FrameLayout page = new FrameLayout(a);
        RasSideMenuBottom bottom = new RasSideMenuBottom(a);
        RasSideMenuRight right = new RasSideMenuRight(a);
        page.addView(bottom);
        page.addView(right);
        // Both bars start hidden and are shown only while the menu is open.
        bottom.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        // A fixed 1000 x 1000 layout makes the bar positions exact: the 60 px bottom bar spans 940
        // to 1000 and the 50 px right menu 950 to 1000.
        page.layout(0, 0, 1000, 1000);
        // Each scale-* notification the activity sends is answered by moving the page with its
        // scale value, so the animation has something to move.
        List<AppNotifyData> ticks = tap(a, an -> {
            if (an.getType().startsWith("scale-"))
                a.moveSideMenu(page, bottom, right, an.getType(), an.getLong("scale"));
        });

        // The first toggle starts opening and returns true; a second one 50 ms later, while the
        // animation runs, is refused with false.
        assertTrue(a.toggleSideMenu());
        run(50);
        assertFalse(a.toggleSideMenu());
        // Opening takes twenty ticks and ends at 0.85 scale with both bars visible and fully
        // opaque.
        assertTrue(runUntil(() -> !a.isSideMenuAnimation() && !a.isScaleAnimation() && ticks.size() == 20, 5000));
        assertEquals(0.85f, page.getScaleX(), 1e-6);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(1f, bottom.getAlpha(), 1e-6);
        assertEquals(940, bottom.getTop());
        assertEquals(1000, bottom.getBottom());
        assertEquals(950, right.getLeft());
        assertEquals(1000, right.getRight());
        assertEquals(View.GONE, open.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());

        assertTrue(a.toggleSideMenu());
        // Closing adds twenty more ticks, 40 in all.
        assertTrue(runUntil(() -> !a.isSideMenuAnimation() && !a.isScaleAnimation() && ticks.size() == 40, 5000));
        // Closing leaves scale mode, brings the scale back to 1 and hides the bars and the close
        // control again.
        assertFalse(a.isScaleMode());
        assertEquals(1f, page.getScaleX(), 1e-6);
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals(View.GONE, close.getVisibility());
    }

    @Test
    public void backImageIsAScaledDownPngOfTheWindow() {
        MainDashboardActivity a = launch();
        View decor = a.getWindow().getDecorView();
        // Capture returns PNG bytes: bytes 1 to 3 of the signature read "PNG".
        byte[] png = a.captureBackImage(a);
        assertEquals("PNG", new String(png, 1, 3));
        // the PNG header's width and height
        ByteBuffer ihdr = ByteBuffer.wrap(png, 16, 8);
        // Bytes 16 to 23 hold the header's width and height as big-endian ints, ByteBuffer's
        // default order; the width is exactly an eighth of the window's, so a 480-wide window
        // gives 60.
        assertEquals(decor.getWidth() / 8, ihdr.getInt());
        // The height is only bounded: more than 0 and at most an eighth of the window height.
        int height = ihdr.getInt();
        assertTrue(height > 0 && height <= decor.getHeight() / 8);
    }

    @Test
    public void splashOpensHelpOnFirstStartThenTheMainPageWithPushExtras() {
        // With a help activity set, the first splash start opens it instead of the main page.
        AppMain.getInstance().gv.setHelpActivity(AppHelp.class);
        Activity first = Robolectric.buildActivity(AppSplash.class).setup().get();
        assertEquals(R.drawable.splash, resOf(first.findViewById(R.id.iv_logo)));
        assertEquals("RainbirdGeo ver. 1.0", ((TextView) first.findViewById(R.id.tv_version)).getText().toString());
        // After one second of looper time the splash has started its next activity and is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AppHelp.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // Push extras given to the splash must be passed on to the main page it opens.
        Intent push = new Intent().putExtra("tid", "77").putExtra("key1", "k1").putExtra("key2", "k2");
        Activity second = Robolectric.buildActivity(AppSplash.class, push).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent main = shadowOf(second).getNextStartedActivity();
        assertEquals(MainDashboardActivity.class.getName(), main.getComponent().getClassName());
        AppIntent extras = new AppIntent(main);
        assertEquals("77", extras.getString("tid"));
        assertEquals("k1", extras.getString("key1"));
        assertEquals("k2", extras.getString("key2"));
        // The registry counts splash starts, two by now.
        assertEquals("2", AppMain.getInstance().gv.DBHelper.select_registry_safe("splash-count"));

        Activity left = Robolectric.buildActivity(AppSplash.class).setup().get();
        // Leaving with back before the delay means nothing is started afterwards.
        left.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void helpShowsItsImageAndClosesOnTouchOrAfterSevenSeconds() {
        AppIntent ai = new AppIntent();
        // The help image is passed as a resource id inside the AppIntent bundle under
        // "_intent_param_".
        ai.setParam("resource_id", R.drawable.ic_risk_flood);
        Intent intent = new Intent(app(), AppHelp.class).putExtra("_intent_param_", ai.getIntent());
        Activity touched = Robolectric.buildActivity(AppHelp.class, intent).setup().get();
        ImageView iv = touched.findViewById(R.id.iv_help);
        assertEquals(R.drawable.ic_risk_flood, resOf(iv));
        long t = SystemClock.uptimeMillis();
        // A single touch-down finishes the help at once.
        iv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(touched.isFinishing());

        Activity waited = Robolectric.buildActivity(AppHelp.class, intent).setup().get();
        // Left alone it is still open at 6.9 seconds and finished by 7.1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
        assertFalse(waited.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(waited.isFinishing());

        // an intent with other extras only shows no image; bytes travel as numbers
        Activity other = Robolectric.buildActivity(AppHelp.class, new Intent(app(), AppHelp.class).putExtra("x", "y")).setup().get();
        // An intent without "_intent_param_" shows no image.
        assertNull(((ImageView) other.findViewById(R.id.iv_help)).getDrawable());
        ai.setParam("bytes", new byte[] {7, -1});
        // A byte array put into an AppIntent reads back as a JSON array of signed numbers, so 0xFF
        // comes back as -1.
        assertEquals("[7,-1]", new AppIntent(new Intent().putExtra("_intent_param_", ai.getIntent())).getJSONArray("bytes").toString());
    }

    @Test
    public void registryLockPassesToTheThreadWaitingForIt() throws Exception {
        AppDBHelper db = AppMain.getInstance().gv.DBHelper;
        // Takes the registry lock under "first", so the second thread's upsert has to wait for it.
        db.getSingletonDB("first");
        Thread second = new Thread(() -> db.upsert_registry_safe("second", "done"));
        second.start();
        // The sleep gives the second thread time to reach the lock before setUnlock; join then
        // waits at most 5 s for its write.
        Thread.sleep(200);
        db.setUnlock();
        second.join(5000);
        // The waiting write went through once the lock was released.
        assertEquals("done", db.select_registry_safe("second"));
    }

    @Test
    public void listsForCallersInflateAndBind() {
        MainDashboardActivity a = launch();
        ListView parent = new ListView(a);
        CKSupporter head = new CKSupporter(), plain = new CKSupporter();
        // type 1 marks a heading row: it gets the "Funders" title, while a plain row has no title
        // view at all.
        head.type = 1;
        head.name = "kmi";
        plain.name = "nrf";
        SupportersListAdapter supporters = new SupportersListAdapter(a, new ArrayList<>(Arrays.asList(head, plain)));
        View row = supporters.getView(0, null, parent);
        assertEquals("Funders", ((TextView) row.findViewById(R.id.tv_head_title)).getText().toString());
        // The logo follows the supporter's name: kmi and nrf each get their own drawable.
        assertEquals(R.drawable.ic_kmi_logo, resOf(row.findViewById(R.id.iv_supporter)));
        row = supporters.getView(1, null, parent);
        assertNull(row.findViewById(R.id.tv_head_title));
        assertEquals(R.drawable.ic_nrf_logo, resOf(row.findViewById(R.id.iv_supporter)));
        // in a list, rows are recycled: the order changed, the heading row gets a row of its own layout
        parent.setAdapter(supporters);
        parent.measure(480, 800);
        parent.layout(0, 0, 480, 800);
        // Swapping the order after a first layout makes the list reuse rows; the heading, now at
        // position 1, must still get the heading layout and not a reused plain row.
        supporters.setData(new ArrayList<>(Arrays.asList(plain, head)));
        supporters.notifyDataSetChanged();
        parent.measure(480, 800);
        parent.layout(0, 0, 480, 800);
        assertEquals("Funders", ((TextView) parent.getChildAt(1).findViewById(R.id.tv_head_title)).getText().toString());


        // Shown first so that hiding it can be seen.
        a.getActionBar().show();
        basicFragment alarms = basicFragment.newInstance(1);
        // Adding the page hides the action bar, and its layout holds a progress wheel.
        a.getSupportFragmentManager().beginTransaction().add(R.id.stack_frame7, alarms).commitNow();
        assertTrue(alarms.getView().findViewById(R.id.progress_wheel) instanceof ProgressWheel);
        assertFalse(a.getActionBar().isShowing());
    }

    /** Filters as a text box does and lets the place look-ups answer; returns the rows' texts. */
    static List<String> autocomplete(PlaceAutocompleteAdapter adapter, String text) {
        // A one-element array lets the filter's callback set the flag from the lambda.
        boolean[] done = {false};
        adapter.getFilter().filter(text, count -> done[0] = true);
        assertTrue(runUntil(() -> done[0], 5000));
        // The extra 200 ms lets the adapter take in its new data after the filter has reported.
        run(200);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            out.add(adapter.getItem(i).getPrimaryText(null) + " | " + adapter.getItem(i).getSecondaryText(null));
        return out;
    }

    @Test
    public void placeAutocompleteListsOnlyMatchesNearItsPointAndKeepsThemWhenNoneMatch() {
        MainDashboardActivity a = launch();
        LatLngBounds phnomPenh = new LatLngBounds(new LatLng(11.4, 104.8), new LatLng(11.7, 105.0));
        PlaceAutocompleteAdapter adapter = new PlaceAutocompleteAdapter(a, Places.getGeoDataClient(a, null), phnomPenh, null, null);
        // The adapter starts with no rows.
        assertEquals(0, adapter.getCount());
        int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // of the markets only the one within 62 km of 37, 127 is listed, once
        List<String> near = Arrays.asList("Tongbok Market | Pyeongtaek, Gyeonggi-do, South Korea");
        assertEquals(near, autocomplete(adapter, "market"));
        // One filter for "market" changed the data twice.
        assertEquals(2, changes[0]);
        // A query with no matches leaves the earlier rows in place.
        assertEquals(near, autocomplete(adapter, "zzzz"));
    }

    @Test
    public void uiObjectsAreFoundByKeyAndTag() throws Exception {
        RasUIObjectManager m = new RasUIObjectManager();
        JSONObject panel = new JSONObject().put("x", 1);
        // A tag is optional: caption is set without one.
        m.setUIObject("panel", panel, "top");
        m.setUIObject("caption", new JSONObject());
        assertSame(panel, m.getUIObject("panel"));
        assertSame(panel, m.findUIObjectByTag("top"));
        // Looking up the empty tag finds the untagged object, whose _tag reads as an empty string.
        assertEquals("", m.findUIObjectByTag("").getString("_tag"));
        assertNull(m.findUIObjectByTag("bottom"));
        m.clear();
        try {
            // After clear, getting a key throws JSONException rather than returning null.
            m.getUIObject("panel");
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void pagerSwipeCanBeSwitchedOff() {
        MainDashboardActivity a = launch();
        AppViewPager pager = a.findViewById(R.id.pager);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0);
        pager.setSwipe(false);
        // With swipe off the pager neither intercepts nor consumes a touch; switched back on, the
        // same down event is consumed.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        pager.setSwipe(true);
        assertTrue(pager.onTouchEvent(down));
    }
}
