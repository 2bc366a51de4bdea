/*
 * Covers the disaster report page. It is opened by a marker tap, a map long press or the
 * current-location button, and it keeps the place in float parameters. It shows per-kind report
 * counts, with "Me too" or "Report" buttons. Submitting kinds 1 to 4 sends them to the test server
 * and reloads the map flags. Changing a report's kind and deleting from the Current reports tab
 * are also checked, where another member's report stays. Reports are posted to the server directly
 * and the map is reached through MapTestBase helpers.
 */
package com.elrivio.rainbirdgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class CalamityReportTest extends MapTestBase {
    static final String ADDRESS = "12 Street 51, Phnom Penh";

    /** The place, as the page's float parameters keep it. */
    void assertReportPage(double lat, double lon, String address) {
        assertTrue(onTop("calamity_report"));
        assertEquals(address, this.<TextView>page(R.id.tv_current_address).getText().toString());
        // Float keeps about seven digits, so 104.92 comes back only to within a few millionths;
        // 1e-5 allows for that.
        assertEquals(lat, top().getParameter().getFloat("lat"), 1e-5);
        assertEquals(lon, top().getParameter().getFloat("lon"), 1e-5);
    }

    void closePage() {
        // Cancel must close the report page and bring back the main tab.
        click(page(R.id.btn_cancel));
        assertTrue(onTop("main_tab"));
    }

    @Test
    public void longPressMarkerTapAndReportButtonOpenTheReportPageForThatPlace() throws Exception {
        // Sent before the map opens, so the map's first load shows its flag.
        report(other(), 2, 11.57, 104.92, "");
        onMap(true);
        assertFlags(flag(R.drawable.ic_flag_flood, 11.57, 104.92));
        map().performMarkerClick(map().getMarkers().get(0));
        assertReportPage(11.57, 104.92, "");    // the Geocoder has no answer
        closePage();

        // From here on, address lookups on the page answer ADDRESS.
        address(ADDRESS);
        map().performLongClick(new LatLng(11.55, 104.90));
        assertReportPage(11.55, 104.90, ADDRESS);
        // The long press also moves the camera onto the pressed point.
        assertEquals(11.55, map().getCameraPosition().target.latitude, 1e-9);
        closePage();

        fix(LAT, LON);
        // The button uses the latest fix, LAT, LON.
        click(tab(R.id.btn_report_current_location));
        assertReportPage(LAT, LON, ADDRESS);
    }

    @Test
    public void pageShowsReportsPerKindWithMeToo() throws Exception {
        String o = other();
        // Two storms (code 1) and one flood (code 2). An offset of 0.009 degrees is about 1 km, so
        // all three count for the pressed point.
        report(o, 1, LAT, LON, "");
        report(o, 2, LAT + 0.009, LON, "");
        report(o, 1, LAT, LON + 0.009, "");
        onMap(true);
        map().performLongClick(new LatLng(LAT, LON));
        assertTrue(onTop("calamity_report"));
        // The counts load after the page opens, so the test waits for the storm line.
        runUntil(() -> this.<TextView>page(R.id.tv_storm_desc).getText().toString().startsWith("reported by 2"), 5000);
        Map<String, Object> lastStorm = server.reports().get(2), flood = server.reports().get(1);
        // The date shown is that of the latest report of the kind, here the second storm.
        assertEquals("reported by 2 from\n" + time(lastStorm.get("create")), text(R.id.tv_storm_desc));
        assertEquals("reported by 1 from\n" + time(flood.get("create")), text(R.id.tv_flood_desc));
        assertEquals("No reports yet", text(R.id.tv_water_desc));
        // Kinds that already have reports offer "Me too"; the others offer "Report".
        assertEquals("Me too|Me too|Report|Report", text(R.id.btn_report_storm) + "|" + text(R.id.btn_report_flood)
                + "|" + text(R.id.btn_report_water) + "|" + text(R.id.btn_report_etc));
    }

    String text(int id) {
        return this.<TextView>page(id).getText().toString();
    }

    @Test
    public void stormFloodWaterSendCodes1To3AndSuccessClosesPageAndReloadsMap() throws Exception {
        onMap(true);
        address(ADDRESS);
        // Buttons and flag icons pair by index; the storm flag uses the small icon.
        int[] buttons = {R.id.btn_report_storm, R.id.btn_report_flood, R.id.btn_report_water};
        int[] icons = {R.drawable.ic_flag_storm_small, R.drawable.ic_flag_flood, R.drawable.ic_flag_water};
        String[] flags = new String[3];
        for (int i = 0; i < 3; i++) {
            // Latitudes 11.50, 11.60 and 11.70 keep the three flags apart.
            double lat = 11.50 + i * 0.1;
            map().performLongClick(new LatLng(lat, LON));
            assertTrue(onTop("calamity_report"));
            click(page(buttons[i]));
            final int n = i + 1;
            // n is copied into a final local so the lambda can read it.
            assertTrue(runUntil(() -> server.reports().size() == n, 5000));
            Map<String, Object> r = server.reports().get(i);
            assertEquals(n, ((Number) r.get("calamity")).intValue());
            assertEquals(lat, ((Number) r.get("lat")).doubleValue(), 1e-4);
            assertEquals(ADDRESS, r.get("address"));
            assertTrue(onTop("main_tab"));
            flags[i] = flag(icons[i], lat, LON);
            // After report n, the map shows all n flags so far.
            assertFlags(java.util.Arrays.copyOf(flags, n));
        }
    }

    @Test
    public void otherAsksForATextAndSendsCode4OnlyWithOne() throws Exception {
        onMap(true);
        map().performLongClick(new LatLng(LAT, LON));
        assertTrue(onTop("calamity_report"));
        // A text of spaces only must send nothing; the second try sends "Tree down".
        for (String typed : new String[] {"   ", "Tree down"}) {
            click(page(R.id.btn_report_etc));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) Shadows.shadowOf(d).getView()).setText(typed);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets a request from the first try reach the server before the second one.
            run(500);
        }
        assertTrue(runUntil(() -> server.reports().size() == 1, 5000));
        // Exactly one call shows that the blank try sent nothing.
        assertEquals(1, calls("authReportDisaster"));
        assertEquals(4, ((Number) server.reports().get(0).get("calamity")).intValue());
        assertEquals("Tree down", server.reports().get(0).get("desc"));
        assertTrue(onTop("main_tab"));
        assertFlags(flag(R.drawable.ic_flag_etc_small, LAT, LON));
    }

    /** Each row of the Current reports tab as "kind name/icon". */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // The icon is read back as the resource it was created from, then shown by its entry
            // name.
            int icon = resOf(v.findViewById(R.id.iv_disaster));
            b.append(((TextView) v.findViewById(R.id.tv_disaster)).getText()).append('/').append(app().getResources().getResourceEntryName(icon)).append('|');
        }
        return b.toString();
    }

    @Test
    public void changeMessageAsksTheNewKindAndCurrentReportsRowDeletesOwnReportOnly() throws Exception {
        onMap(true);
        // Sent with this member's own token; rid is the server's id for the report.
        String rid = report(token(), 1, LAT, LON, "");
        bus("reload-map", "");
        assertFlags(flag(R.drawable.ic_flag_storm_small, LAT, LON));

        map().performMarkerClick(map().getMarkers().get(0));
        assertTrue(onTop("calamity_report"));
        // The change dialog lists the kinds; item 1 picks flood, so the server's code becomes 2.
        bus("change-message", rid);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(runUntil(() -> ((Number) server.reports().get(0).get("calamity")).intValue() == 2, 5000));
        assertTrue(onTop("main_tab"));
        assertEquals("Calamity changed successfully", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFlags(flag(R.drawable.ic_flag_flood, LAT, LON));

        report(other(), 3, LAT + 0.001, LON, "");
        report(other(), 4, LAT + 0.05, LON, "");    // over 2 km away: not listed
        map().performLongClick(new LatLng(LAT, LON));
        assertTrue(onTop("calamity_report"));
        // The tab swap shows the current list and hides the kind list.
        click(page(R.id.btn_tab_current_reports));
        ListView list = page(R.id.lv_current_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, page(R.id.lv_report_calamity).getVisibility());
        assertTrue(runUntil(() -> list.getChildCount() == 2, 5000));
        // Two rows: the changed flood and the water report 0.001 degrees away, in that order.
        assertEquals("Flood/ic_risk_flood|Water shortage/ic_risk_water_stortage|", rows(list));

        click(list.getChildAt(1).findViewById(R.id.btn_delete));    // another member's: refused
        // The delete call is made, but the page stays open and the server keeps all three reports.
        assertTrue(waitCalls("authDeleteDisaster", 1));
        run(300);
        assertTrue(onTop("calamity_report"));
        assertEquals(3, server.reports().size());

        // Deleting the member's own report closes the page and reloads the map without its flag.
        click(list.getChildAt(0).findViewById(R.id.btn_delete));
        assertTrue(runUntil(() -> server.reports().size() == 2, 5000));
        assertFalse(server.reports().stream().anyMatch(r -> rid.equals(r.get("id"))));
        assertTrue(onTop("main_tab"));
        assertFlags(flag(R.drawable.ic_flag_water, LAT + 0.001, LON), flag(R.drawable.ic_flag_etc_small, LAT + 0.05, LON));
        assertFalse(activity.isExtraOpened());
    }
}
