/*
 * Robolectric tests of the map tab's share button and of back navigation through stacked pages.
 * seededMap() puts the other member's reports on the server, opens the map, sets the Geocoder's
 * answer, waits for markers and sends a fix at LAT, LON. chooser() returns the send intent wrapped
 * in the chooser, and since() builds the expected share-text line for one kind from the server's
 * reports. The back tests check which pages back closes and the double back that leaves the app,
 * and the stacking tests check how extra pages take their indexes.
 */
package com.elrivio.rainbirdgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

public class ShareBackTest extends MapTestBase {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    Intent chooser() {
        // Sharing starts its chooser asynchronously, so the test waits until an activity has been
        // started.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, next.getAction());
        // The real send intent is nested under EXTRA_INTENT.
        return next.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Reports by the other member; the map tab signed in with a fix at LAT, LON. */
    void seededMap(double[][] reports) throws Exception {
        // FileProvider keeps its roots statically; Robolectric gives each test other directories
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The address is set after onMap() because the Geocoder is a field of the tab the launch
        // creates. The fix comes last, once the reports are drawn.
        String o = other();
        for (double[] r : reports) report(o, (int) r[0], r[1], r[2], "");
        onMap(true);
        address("12 Street 51");
        assertTrue(waitCalls("authGetDisasterList", 1));
        runUntil(() -> map().getMarkers().size() > 0, 5000);
        fix(LAT, LON);
    }

    String since(int kind, String label) {
        List<Map<String, Object>> rs = server.reports();
        long n = rs.stream().filter(r -> ((Number) r.get("calamity")).intValue() == kind).count();
        // reduce((a, b) -> b) keeps the last report of this kind. get() throws if the server has
        // none of it.
        Object last = rs.stream().filter(r -> ((Number) r.get("calamity")).intValue() == kind).reduce((a, b) -> b).get().get("create");
        return label + " " + n + " since " + time(last) + "\n";
    }

    @Test
    public void shareWithStoragePermissionOpensChooserWithSnapshotAndNearbyReports() throws Exception {
        shadowOf(app()).grantPermissions(STORAGE);
        // Two storms and one water report, and no flood, so the text must have a storm line and a
        // water line only.
        seededMap(new double[][] {{1, LAT, LON}, {1, LAT + 0.005, LON}, {3, LAT, LON + 0.005}});
        click(tab(R.id.iv_share));
        Intent send = chooser();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("12 Street 51\n" + since(1, "Storm reports:") + since(3, "Water shortage reports:"),
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image must come through the app's FileProvider authority.
        assertEquals("content://com.elrivio.rainbirdgeo.provider", image.getScheme() + "://" + image.getAuthority());

        // the snapshot, saved as a PNG and read back through the provider, with the watermark 30 px in from its corner
        Bitmap shot = BitmapFactory.decodeStream(app().getContentResolver().openInputStream(image));
        Bitmap mark = BitmapFactory.decodeResource(app().getResources(), R.drawable.ic_share_rainbirdgeo);
        // x and y are the centre of the watermark, whose right and bottom edges sit 30 px in from
        // the snapshot's corner.
        int x = shot.getWidth() - 30 - mark.getWidth() / 2, y = shot.getHeight() - 30 - mark.getHeight() / 2;
        assertEquals(mark.getPixel(mark.getWidth() / 2, mark.getHeight() / 2), shot.getPixel(x, y));
        // The pixel one mark-height above must differ, so a plain snapshot of one colour would not
        // pass.
        assertNotEquals(shot.getPixel(x, y), shot.getPixel(x, y - mark.getHeight()));
    }

    @Test
    public void shareWithoutStoragePermissionAsksAndGrantingShares() throws Exception {
        seededMap(new double[][] {{2, LAT, LON}});
        click(tab(R.id.iv_share));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE, asked.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity. Nothing follows it, so
        // the chooser has not opened yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).peekNextStartedActivity());

        shadowOf(app()).grantPermissions(STORAGE);
        // The request's own code and permissions are fed back with a grant, and the share then
        // goes on.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("12 Street 51\n" + since(2, "Flood reports:"), chooser().getStringExtra(Intent.EXTRA_TEXT));
    }

    /** 2 km: the report page counts reports up to 2 km away (inclusive), the share text under 2 km. */
    @Test
    public void reportsWithin2kmCountOnReportPageAndInShareText() throws Exception {
        shadowOf(app()).grantPermissions(STORAGE);
        // storms 1.9 km north and 2.2 km south; a flood 2.1 km east
        seededMap(new double[][] {{1, LAT + 0.0172, LON}, {1, LAT - 0.0199, LON}, {2, LAT, LON + 0.0193}});
        click(tab(R.id.iv_share));
        // The first report on the server is the storm 1.9 km away.
        Object near = server.reports().get(0).get("create");
        assertEquals("12 Street 51\nStorm reports: 1 since " + time(near) + "\n", chooser().getStringExtra(Intent.EXTRA_TEXT));

        map().performLongClick(new LatLng(LAT, LON));
        assertTrue(onTop("calamity_report"));
        // The page's counts load asynchronously. Only the nearer storm counts, and the flood 2.1
        // km away leaves flood empty.
        assertTrue(runUntil(() -> this.<TextView>page(R.id.tv_storm_desc).getText().toString().startsWith("reported by 1 from"), 5000));
        assertEquals("No reports yet", this.<TextView>page(R.id.tv_flood_desc).getText().toString());
    }

    @Test
    public void backClosesTheTopPageAndOnTheMapTabASecondBackWithin2sLeaves() throws Exception {
        onMap(true);
        map().performLongClick(new LatLng(LAT, LON));
        assertTrue(onTop("calamity_report"));
        // The first back closes the report page and leaves no extra page open.
        activity.onBackPressed();
        assertTrue(onTop("main_tab"));
        assertFalse(activity.isExtraOpened());
        activity.onBackPressed();
        // The first back on the map tab must not finish. The short run keeps the second back
        // within the 2 s window.
        run(100);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDoesNotCloseTheSignUpPage() {
        // With the device granted but no stored member, the launch lands on the sign-up page.
        grantDevice();
        activity = launch();
        assertTrue(onTop("sign_up"));
        activity.onBackPressed();
        run(300);
        assertEquals("sign_up", top().getCType());
        assertFalse(activity.isFinishing());
    }

    /** Stacked pages: one page of a kind at a time, each on the next index; back unstacks in order. */
    @Test
    public void stackedPagesTakeTheNextIndexOnceEachAndBackUnstacksInOrder() throws Exception {
        onMap(true);
        click(tab(R.id.iv_tab_setting));
        click(tab(R.id.rv_calamity_list));
        assertTrue(onTop("calamity_list"));
        // Calamity_list opened from index 0 is still open, so a second open is refused and the
        // index stays 0.
        click(tab(R.id.rv_calamity_list));   // the same page again: refused
        assertEquals(0, activity.getExtraIndex());
        click(tab(R.id.rv_kmi));
        assertTrue(onTop("http_web_view"));
        // The web view is on page 2, with calamity_list below it at 1.
        assertEquals(2, activity.getActivePage());
        assertEquals("calamity_list", ((com.elrivio.ckpushapi.frame.RasBaseFragment) activity.getFragment(1)).getCType());
        activity.enterExtraPage("elrivio://report", null);   // a deep link, or a name no page has: nothing opens
        activity.enterExtraPage("news", null);
        // Neither call opens anything, so the extra index stays at 1.
        assertEquals(1, activity.getExtraIndex());

        activity.onBackPressed();
        assertTrue(onTop("calamity_list"));
        assertEquals(1, activity.getActivePage());
        activity.onBackPressed();
        assertTrue(onTop("main_tab"));
        // Back from calamity_list returns to the main tab, and an extra index of -1 means no extra
        // pages are left.
        assertEquals(-1, activity.getExtraIndex());
    }
}
