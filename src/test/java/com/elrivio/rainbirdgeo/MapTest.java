/*
 * Robolectric tests of the map tab, driven through MapTestBase. Each test first puts reports on
 * the server under a second member with report(other(), ...), then launches with a chosen GPS
 * state and permission, and reads the result back from the map's markers as sorted "icon@lat,lon"
 * strings. Together the tests cover the first location fix and the camera, the GPS-off prompt and
 * the return from it, loading without location permission, and how reports are grouped into flags.
 */
package com.elrivio.rainbirdgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;

import com.elrivio.rainbirdgeo.activity.GPSPermission;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class MapTest extends MapTestBase {

    @Test
    public void firstFixMovesCameraAndReportsShowAsFlagsOfTheirKind() throws Exception {
        // The reports come from a second member, so none of them belongs to the member the app
        // signs in as.
        String o = other();
        // the cell [11.56, 11.58) x [104.90, 104.92): three storms, one of each other kind
        report(o, 1, 11.5625, 104.9161, "");
        // This storm and the next two, plus the one at 11.5625, 104.9161, are all storms inside
        // the one cell.
        report(o, 1, 11.565, 104.905, "");
        report(o, 1, 11.575, 104.915, "");
        report(o, 2, 11.566, 104.912, "");
        report(o, 3, 11.570, 104.901, "");
        report(o, 4, 11.571, 104.913, "tree down");
        onMap(true);
        // The test expects the storms of this cell to merge into one big storm flag at the cell's
        // centre (11.57, 104.91). The single flood, water and other report each keep their own
        // position.
        assertFlags(flag(R.drawable.ic_flag_storm_big, 11.57, 104.91),
                flag(R.drawable.ic_flag_flood, 11.566, 104.912),
                flag(R.drawable.ic_flag_water, 11.570, 104.901),
                flag(R.drawable.ic_flag_etc_small, 11.571, 104.913));

        // The first fix must centre the camera on LAT, LON at zoom 15.
        fix(LAT, LON);
        CameraPosition c = map().getCameraPosition();
        assertEquals(LAT, c.target.latitude, 1e-9);
        assertEquals(LON, c.target.longitude, 1e-9);
        assertEquals(15, c.zoom, 0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));   // past the 10 s between updates
        // A second fix far away, after the interval has passed, must leave the camera where the
        // first fix put it.
        fix(12.0, 105.0);
        assertEquals(LAT, map().getCameraPosition().target.latitude, 1e-9);
        // Once the dashboard is destroyed, the location manager must have no update listeners
        // left.
        dashboard.pause().stop().destroy();
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
    }

    /** Without location permission there is no map: reloads show no error and pile up no groups. */
    @Test
    public void withoutLocationPermissionReportsLoadWithoutErrorOrPileUp() throws Exception {
        report(other(), 2, LAT, LON, "");
        storeMember();
        // GPS is on but fine location is denied, so the permission is the only thing missing.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps(true);
        activity = launch();
        // The report list is still fetched once, even without the permission.
        assertTrue(waitCalls("authGetDisasterList", 1));
        runUntil(() -> "report_help".equals(top().getCType()), 3000);
        click(page(R.id.btn_close));
        run(300);
        // Toasts are counted before the reload, so the comparison below proves the reload showed
        // none.
        int toasts = ShadowToast.shownToastCount();
        bus("reload-map", "");
        assertTrue(waitCalls("authGetDisasterList", 2));
        run(300);
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The tab's private group list is read by reflection and must be empty after two loads.
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(activity.getFragment(0), "finalResultArr")).size());
    }

    @Test
    public void gpsOffOpensPromptAndReturningWithGpsOnLoadsMap() throws Exception {
        report(other(), 2, LAT, LON, "");
        // With GPS off, the app must start the GPSPermission screen for a result and must not load
        // any reports yet.
        onMap(false);
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GPSPermission.class.getName(), prompt.intent.getComponent().getClassName());
        assertEquals(0, calls("authGetDisasterList"));

        // GPSPermission is built from the same intent and must open the location source settings
        // and finish at once.
        Activity p = Robolectric.buildActivity(GPSPermission.class, prompt.intent).setup().get();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(p).getNextStartedActivity().getAction());
        assertTrue(p.isFinishing());

        gps(true);
        // The result comes back as cancelled, yet with GPS now on the map loads and shows the
        // flood.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        assertFlags(flag(R.drawable.ic_flag_flood, LAT, LON));
    }

    /** Grouping: per kind and per 0.02-degree cell, 3 or more; a reload regroups from scratch. */
    @Test
    public void groupingCountsOneKindInOneCellAndReloadRegroups() throws Exception {
        String o = other();
        // Cell A is [11.56, 11.58) x [104.90, 104.92). Two floods and one water report are fewer
        // than three of any one kind, so each stays a small flag.
        report(o, 2, 11.561, 104.901, "");      // cell A: two floods and a water stay small
        report(o, 2, 11.562, 104.902, "");
        report(o, 3, 11.563, 104.903, "");
        // Latitude 11.581 lies past the cell's 11.58 edge, so only two of these three are in cell
        // A and none of them merge.
        report(o, 4, 11.571, 104.911, "a");     // three others, but one across the cell's edge
        report(o, 4, 11.579, 104.919, "b");
        report(o, 4, 11.581, 104.919, "c");
        // Latitudes 11.585, 11.588, 11.591 and 11.594 at longitude 104.925 all fall in [11.58,
        // 11.60) x [104.92, 104.94). They merge into one flag at that cell's centre, 11.59,
        // 104.93.
        for (int i = 0; i < 4; i++) report(o, 1, 11.585 + i * 0.003, 104.925, "");  // cell B: four storms
        onMap(true);
        String water = flag(R.drawable.ic_flag_water, 11.563, 104.903);
        String etcs[] = {flag(R.drawable.ic_flag_etc_small, 11.571, 104.911),
                flag(R.drawable.ic_flag_etc_small, 11.579, 104.919), flag(R.drawable.ic_flag_etc_small, 11.581, 104.919)};
        String storm = flag(R.drawable.ic_flag_storm_big, 11.59, 104.93);
        assertFlags(flag(R.drawable.ic_flag_flood, 11.561, 104.901), flag(R.drawable.ic_flag_flood, 11.562, 104.902),
                water, etcs[0], etcs[1], etcs[2], storm);

        // A third flood in cell A reaches the threshold. After the reload, the two earlier flood
        // flags must be gone and replaced by one big flood flag, not kept beside it.
        report(o, 2, 11.564, 104.904, "");
        bus("reload-map", "");
        assertFlags(flag(R.drawable.ic_flag_flood_big, 11.57, 104.91), water, etcs[0], etcs[1], etcs[2], storm);
    }
}
