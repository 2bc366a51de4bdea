/*
 * Robolectric tests of the settings tab inside the main tab. saved() stores settings on the server
 * before launch. openSettings() and clickAndWaitSave() each wait for a new call of their server
 * method and for the progress wheel to hide. The server's stored state is then compared with the
 * switches, the quiet-hours rows and the local registry. The tests cover both directions of the
 * switch mapping, the radius kept across restarts, quiet hours picked through a date picker
 * followed by a time picker, and the calamity list row.
 */
package com.elrivio.rainbirdgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elrivio.ckpushapi.core.AppMain;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONObject;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class SettingsTabTest extends MainTabTestBase {
    /**
     * This order decides the digits of checked(): storm, flood, water, etc, sound.
     */
    static final int[] SWITCHES = {R.id.sw_storm, R.id.sw_flood, R.id.sw_water, R.id.sw_etc, R.id.sw_sound};

    /** Settings on the server before the app starts. */
    void saved(int storm, int flood, int drought, int etc, int noti, long start, long end) throws Exception {
        // The member is stored with the app, so its token signs the settings call.
        JSONObject m = storeMember();
        post("authSetAppSettings", new JSONObject().put("storm", storm).put("flood", flood).put("drought", drought)
                .put("etc", etc).put("noti", noti).put("disturbance", new JSONObject().put("start", start).put("end", end)),
                m.getString("accessToken"));
    }

    void openSettings() {
        // The count is taken before the click, so the wait sees a new check call rather than an
        // earlier one.
        long before = calls("authCheckAppSettings");
        click(R.id.iv_tab_setting);
        assertTrue(runUntil(() -> calls("authCheckAppSettings") > before
                && v(R.id.progress_wheel).getVisibility() == View.GONE, 5000));
    }

    void clickAndWaitSave(int id) {
        // The wait needs both a new save call and the wheel hidden, so assertions run after the
        // save has finished.
        long before = calls("authSetAppSettings");
        click(id);
        assertTrue(runUntil(() -> calls("authSetAppSettings") > before
                && v(R.id.progress_wheel).getVisibility() == View.GONE, 5000));
    }

    String checked() {
        StringBuilder s = new StringBuilder();
        for (int id : SWITCHES) s.append(((CompoundButton) v(id)).isChecked() ? '1' : '0');
        return s.toString();
    }

    Map<String, Object> settings() {
        return server.settingsOf(DEVICE_ID);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    static String shown(long seconds) {
        // Times are formatted in the default locale and time zone with the same pattern the tab
        // shows.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    @Test
    public void openingShowsSettingsWithoutSendingThemAndASwitchSavesAll() throws Exception {
        // The quiet window runs from 1700000000 to 1700003600, one hour (3600 s) apart.
        saved(1, 2, 1, 2, 2, 1700000000L, 1700003600L);
        openMainTab();
        openSettings();
        assertEquals(View.VISIBLE, v(R.id.sv_settings).getVisibility());
        // Worked through: storm 1, flood 2, drought 1 (the water switch), etc 2 and noti 2 give
        // "01010". A value of 2 checks a kind's switch, while noti 2 leaves sound unchecked.
        assertEquals("01010", checked());
        // Both ends of the window are non-zero, so quiet hours show as on and their rows are
        // visible.
        assertTrue(((CompoundButton) v(R.id.sw_alarm_on_off)).isChecked());
        assertEquals(View.VISIBLE, v(R.id.lv_start_end).getVisibility());
        assertEquals(shown(1700000000L), text(R.id.tv_start_date));
        assertEquals(shown(1700003600L), text(R.id.tv_end_date));
        run(500);
        // The one counted call is saved()'s own post, so opening the tab sent nothing.
        assertEquals(1, calls("authSetAppSettings"));

        clickAndWaitSave(R.id.sw_storm);
        // Turning storm on saves storm=2 and sends every other value and the window unchanged.
        assertEquals("{storm=2, flood=2, drought=1, etc=2, noti=2, disturbance={start=1700000000, end=1700003600}}",
                settings().toString());
    }

    @Test
    public void radiusChoiceIsKeptAndShownWhenTheTabOpensAgain() throws Exception {
        openMainTab();
        openSettings();
        // 500 m is the choice selected before any pick.
        assertTrue(v(R.id.btn_500m).isSelected());
        click(R.id.btn_2km);
        assertTrue(v(R.id.btn_2km).isSelected());
        assertFalse(v(R.id.btn_500m).isSelected());
        // After choosing 2 km, the local registry entry "alarm" must read "4".
        assertEquals("4", AppMain.getInstance().gv.DBHelper.select_registry_safe("alarm"));

        // the app starts again: the login page signs in, the tab opens once more
        dashboard.pause().stop().destroy();
        // A new FCM token call after relaunch shows that the login page signed in again.
        long tokens = calls("authSetFCMToken");
        launch();
        assertTrue(runUntil(() -> calls("authSetFCMToken") > tokens && top() == tab(), 8000));
        openSettings();
        assertTrue(v(R.id.btn_2km).isSelected());
        assertFalse(v(R.id.btn_500m).isSelected() || v(R.id.btn_100m).isSelected() || v(R.id.btn_1km).isSelected());
    }

    /** Picks a day in the date picker, then a time in the time picker that follows it. */
    void pick(int year, int month, int day, int hour, int minute) {
        DatePickerDialog date = dialog("Datepickerdialog");
        // The month is zero-based, as in Calendar, so 0 is January.
        date.onDayOfMonthSelected(year, month, day);
        // OK on the date picker must open the time picker, which dialog() then waits for.
        date.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        run(100);
        DialogFragment time = dialog("Timepickerdialog");
        ((RadialPickerLayout) time.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker))
                .setTime(new Timepoint(hour, minute));
        time.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        run(100);
    }

    @SuppressWarnings("unchecked")
    <T extends DialogFragment> T dialog(String tag) {
        FragmentManager fm = dashboard.get().getFragmentManager();
        // The dialog must be both found and resumed before its views are used.
        assertTrue(runUntil(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).isResumed(), 3000));
        return (T) fm.findFragmentByTag(tag);
    }

    static long seconds(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the result is an exact minute in the
        // default time zone.
        c.clear();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void quietHoursPickedAreSavedAndTurningThemOffSavesNone() throws Exception {
        openMainTab();
        openSettings();
        assertEquals(View.GONE, v(R.id.lv_start_end).getVisibility());
        click(R.id.sw_alarm_on_off);
        assertEquals(View.VISIBLE, v(R.id.lv_start_end).getVisibility());

        click(R.id.rv_start);
        pick(2030, 0, 15, 8, 30);
        assertEquals(shown(seconds(2030, 0, 15, 8, 30)), text(R.id.tv_start_date));
        // Picking only the start saves nothing.
        assertEquals(0, calls("authSetAppSettings"));
        click(R.id.rv_end);
        // The count is taken before the end is picked, so the wait below catches the save that the
        // end pick triggers.
        long saves = calls("authSetAppSettings");
        pick(2030, 0, 16, 18, 45);
        assertTrue(runUntil(() -> calls("authSetAppSettings") > saves, 5000));
        // The server must hold both picked times in epoch seconds.
        assertEquals("{start=" + seconds(2030, 0, 15, 8, 30) + ", end=" + seconds(2030, 0, 16, 18, 45) + "}",
                settings().get("disturbance").toString());
        assertEquals(shown(seconds(2030, 0, 16, 18, 45)), text(R.id.tv_end_date));

        clickAndWaitSave(R.id.sw_alarm_on_off);
        // Turning quiet hours off saves 0/0, clears both dates and hides the rows.
        assertEquals("{start=0, end=0}", settings().get("disturbance").toString());
        assertEquals("", text(R.id.tv_start_date) + text(R.id.tv_end_date));
        assertEquals(View.GONE, v(R.id.lv_start_end).getVisibility());
    }

    @Test
    public void calamityListRowOpensTheCalamityListPage() throws Exception {
        openMainTab();
        openSettings();
        click(R.id.rv_calamity_list);
        assertTrue(runUntil(() -> "calamity_list".equals(top().getCType()), 3000));
    }

    /** 1 is off and 2 on, noti 1 is sound; a window with one end 0 is no window and goes back as 0/0. */
    @Test
    public void settingsMapBothWaysAndAHalfWindowIsNone() throws Exception {
        // Here flood, etc and noti are 1 and the window's end is 0. This should read back as
        // "10101", with sound on and quiet hours off.
        saved(2, 1, 2, 1, 1, 1700000000L, 0);
        openMainTab();
        openSettings();
        assertEquals("10101", checked());
        assertEquals("sound", AppMain.getInstance().gv.getSharedMem("notification"));
        assertFalse(((CompoundButton) v(R.id.sw_alarm_on_off)).isChecked());

        clickAndWaitSave(R.id.sw_sound);
        assertEquals("vibrate", AppMain.getInstance().gv.getSharedMem("notification"));
        // After sound is turned off, noti becomes 2. The window goes back as 0/0 even though a
        // start was stored.
        assertEquals("{storm=2, flood=1, drought=2, etc=1, noti=2, disturbance={start=0, end=0}}",
                settings().toString());
    }
}
