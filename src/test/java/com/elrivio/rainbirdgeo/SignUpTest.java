/*
 * Drives the dashboard's first-start sign-up page on the main looper. Small helpers tap views on
 * whichever page is on top, pick a birthday through the date picker and read the latest alert
 * dialog. fillSignUp grants the device, launches and fills gender, birthday and terms. The tests
 * then press complete and wait on the server's recorded members and push tokens, the member record
 * stored on the device and the page shown. They cover a full sign-up, the three warnings that
 * block sending, and the popup for a device that already has an account, whose OK signs in.
 */
package com.elrivio.rainbirdgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.elrivio.ckpushapi.common.AppUtil;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.elrivio.rainbirdgeo.fragment.ReportHelpFragment;
import com.elrivio.rainbirdgeo.fragment.SignUpFragment;
import com.elrivio.rainbirdgeo.model.RainbirdGeoMemberDB;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Map;

public class SignUpTest extends AppTestBase {

    /** The page on top of the dashboard: the last extra page, or the pager's tab. */
    static Fragment top(MainDashboardActivity a) {
        // Asks the activity at each call, so every helper below acts on the page shown at that
        // moment, not on a page captured earlier.
        return a.getActiveFragment();
    }

    static void click(MainDashboardActivity a, int id) {
        top(a).getView().findViewById(id).performClick();
        // Idling the main looper after the click runs the work it posted, such as a dialog or a
        // page change, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // Returns the latest alert dialog of the whole run, so if a click shows no dialog, a check
        // still reads the one shown before.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /** Taps the birthday, picks the day in the date picker the page shows and presses its OK. */
    static void pickBirthday(MainDashboardActivity a, int year, int month, int day) {
        click(a, R.id.tv_birthday);
        // The picker is looked up by its tag in the platform fragment manager, not the support
        // one.
        DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onYearSelected(year);
        // Months count from zero, so fillSignUp's month 4 is shown as 05, giving the 17/05/1990
        // the first test checks.
        picker.onDayOfMonthSelected(year, month, day);
        // Pressing OK hands the selection to the page, and idling the looper then lets the
        // birthday text update before the caller checks it.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** First start: the sign-up page with gender, birthday and terms filled in. */
    MainDashboardActivity fillSignUp() {
        grantDevice();
        MainDashboardActivity a = launch();
        // The clicks below look views up on the top page, so the sign-up page must be on top here.
        assertTrue(top(a) instanceof SignUpFragment);
        click(a, R.id.iv_male);
        pickBirthday(a, 1990, 4, 17);
        // Terms are the last of the three checks that complete makes, in the order the warnings
        // test shows: gender, then age, then terms.
        click(a, R.id.sw_agreement);
        return a;
    }

    @Test
    public void signUpCreatesMemberSignsInAndOpensReportHelp() throws Exception {
        MainDashboardActivity a = fillSignUp();
        assertEquals("17/05/1990", ((TextView) top(a).getView().findViewById(R.id.tv_birthday)).getText().toString());
        click(a, R.id.btn_complete);
        // Completion is asynchronous, so the test waits up to 8 s for both a push token on the
        // server and the report help page, since these finish at different times.
        assertTrue(runUntil(() -> !server.fcmTokens().isEmpty() && top(a) instanceof ReportHelpFragment, 8000));

        Map<String, Object> member = server.members().get(0);
        assertEquals(1, server.members().size());
        assertEquals(DEVICE_ID, member.get("userId"));
        assertEquals("M", member.get("gender"));
        // No password is typed on the page, yet the server receives the MD5 of 1234.
        assertEquals(AppUtil.getMD5("1234"), member.get("password"));
        // The birthday is sent as Unix seconds of local midnight. The parsed date's milliseconds
        // are divided by 1000, so the value is 17 May 1990 in the test's default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("1990-05-17").getTime() / 1000, member.get("birthday"));
        // The member record saved on the device under "test" must carry the id that the server
        // assigned.
        JSONObject stored = new RainbirdGeoMemberDB("test").getUserInformation();
        assertEquals(member.get("id"), stored.getString("id"));
        assertEquals(DEVICE_ID, server.fcmTokens().get(0).get("userId"));
        assertEquals(app().getString(R.string.sign_up_registered_success_title), shadowOf(dialog()).getTitle().toString());
        assertEquals(0, a.getExtraIndex()); // the sign-up page closed, report help is the only page open
    }

    @Test
    public void missingGenderYoungAgeAndUnacceptedTermsWarnAndSendNothing() {
        grantDevice();
        MainDashboardActivity a = launch();
        // Nothing has been picked yet, so the gender check fires first.
        click(a, R.id.btn_complete);
        assertEquals(app().getString(R.string.sign_up_gender_warning), message());
        click(a, R.id.btn_female);
        click(a, R.id.btn_complete); // the birthday is still today
        assertEquals(app().getString(R.string.sign_up_age_warning), message());
        // 1 January 2000 is old enough to pass the age check, which leaves only the unaccepted
        // terms.
        pickBirthday(a, 2000, 0, 1);
        click(a, R.id.btn_complete);
        assertEquals(app().getString(R.string.sign_up_agree_warning), message());
        // Waiting half a second gives any request sent by mistake time to reach the server before
        // the test asserts that none did.
        run(500);
        assertFalse(server.calls().contains("openSignup"));
        assertTrue(server.members().isEmpty());
        assertTrue(top(a) instanceof SignUpFragment);
    }

    /** The server answers 400 E000103; its body reaches SignUpFragment through status.getError(). */
    @Test
    public void deviceAlreadySignedUpGetsPopupWhoseOkSignsIn() throws Exception {
        grantDevice();
        // The device is registered on the server before launch, so the sign-up below collides with
        // an existing account.
        post("openSignup", new JSONObject().put("userId", DEVICE_ID).put("password", AppUtil.getMD5("1234"))
                .put("gender", "F").put("birthday", 0), null);
        MainDashboardActivity a = fillSignUp();
        click(a, R.id.btn_complete);
        // The popup takes the place of navigation: the page stays on top, and no sign-in is sent
        // until OK is pressed.
        assertTrue(runUntil(() -> dialog() != null && app().getString(R.string.sign_up_exist_user).equals(message()), 5000));
        assertTrue(top(a) instanceof SignUpFragment);
        assertFalse(server.calls().contains("openSignin"));

        // OK signs in with the existing account. The member count stays at one, and the stored
        // gender is the earlier F, not the M picked on the page.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> !server.fcmTokens().isEmpty() && top(a) instanceof ReportHelpFragment, 8000));
        assertEquals(1, server.members().size());
        assertEquals("F", new RainbirdGeoMemberDB("test").getUserInformation().getString("gender"));
    }
}
