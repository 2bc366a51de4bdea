/*
 * Drives the Facebook sign-in from the sign-up page of a freshly granted device to a signed-in
 * dashboard, answering the sign-in screen with a result as the system would and checking what
 * reached the test server. pressFacebookButton and signInScreenEnds must run in that order. The
 * first launches the dashboard and clicks the button. The second takes the activity request that
 * click started and feeds a result back to it. member reads the first member the server recorded,
 * so it only means something after a sign-up has landed.
 */
package com.elrivio.rainbirdgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.elrivio.ckpushapi.common.AppUtil;
import com.elrivio.ckpushapi.frame.RasBaseFragment;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.facebook.FacebookActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class FacebookLoginTest extends AppTestBase {
    /**
     * One id serves as the socialId, as the expected FCM userId and, in the second test, as the
     * pre-registered userId, so every assert compares against it.
     */
    static final String FB_ID = "10203040";

    /** A new phone: the sign-up page; its Facebook button opens the sign-in screen. */
    MainDashboardActivity pressFacebookButton() {
        grantDevice();
        MainDashboardActivity a = launch();
        // Fails at once if the device is not on sign_up, because the button clicked next lives on
        // that page.
        assertEquals("sign_up", ((RasBaseFragment) a.getActiveFragment()).getCType());
        a.findViewById(R.id.btn_fb_login).performClick();
        return a;
    }

    /** The sign-in screen ends with resultCode and data; returns to the dashboard as the system would. */
    static void signInScreenEnds(MainDashboardActivity a, int resultCode, Intent data) {
        // Takes the next activity the dashboard started for a result; if the click started
        // nothing, started is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code must be FACEBOOK_RESULT, the code the dashboard expects this result to
        // come back under.
        assertEquals(MainDashboardActivity.FACEBOOK_RESULT, started.requestCode);
        // Delivering the result to the started intent, with the given code and data, hands it back
        // to the dashboard as the system would.
        shadowOf(a).receiveResult(started.intent, resultCode, data);
    }

    static Map<String, Object> member() {
        return server.members().get(0);
    }

    @Test
    public void unknownFacebookUserIsSignedUpWithSocialTypeThreeAndSignedIn() {
        MainDashboardActivity a = pressFacebookButton();
        signInScreenEnds(a, Activity.RESULT_OK, FacebookActivity.resultOf(FB_ID, "Sok Dara", "dara@example.org"));

        // The FCM token post is the last server call the test waits for, so its arrival within
        // 8000 ms marks the sign-up chain as done.
        assertTrue(runUntil(() -> !server.fcmTokens().isEmpty(), 8000));
        assertEquals(FB_ID, member().get("socialId"));
        // Facebook members are stored with socialType 3; the number comes back as a Long, hence
        // 3L.
        assertEquals(3L, member().get("socialType"));
        assertEquals(FB_ID, server.fcmTokens().get(0).get("userId"));
        // The existence check was called before the sign-up, as the order in the server's call log
        // shows.
        assertTrue(server.calls().indexOf("isExistSocialId") < server.calls().indexOf("openSignup"));
        run(300);
        // After a short settle the dashboard has moved on to the report_help page.
        assertEquals("report_help", ((RasBaseFragment) a.getActiveFragment()).getCType());
        assertEquals(FB_ID, a.getCurrentUser().getUserInformation().optString("socialId"));
    }

    @Test
    public void knownFacebookUserOkOnLoginPopupSignsInAndCancelChangesNothing() throws Exception {
        // Pre-registers the Facebook id as a member, with an MD5 of "1234" as password, so the
        // later sign-in finds an existing account.
        post("openSignup", new JSONObject().put("userId", FB_ID).put("password", AppUtil.getMD5("1234"))
                .put("socialId", FB_ID).put("socialType", 3), null);
        MainDashboardActivity a = pressFacebookButton();
        // A cancelled sign-in screen with no data changes nothing: the only server call is still
        // the pre-registration, and the page stays on sign_up.
        signInScreenEnds(a, Activity.RESULT_CANCELED, null);
        run(500);
        assertTrue(server.calls().toString(), server.calls().size() == 1);
        assertEquals("sign_up", ((RasBaseFragment) a.getActiveFragment()).getCType());

        a.findViewById(R.id.btn_fb_login).performClick();
        signInScreenEnds(a, Activity.RESULT_OK, FacebookActivity.resultOf(FB_ID, "Sok Dara", "dara@example.org"));
        assertTrue(runUntil(() -> server.calls().contains("isExistSocialId"), 5000));
        run(300);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // An existing member is shown the sign_up_exist_user popup, and no openSignin is sent
        // before the user answers it.
        assertEquals(a.getString(R.string.sign_up_exist_user), shadowOf(popup).getMessage().toString());
        assertFalse(server.calls().contains("openSignin"));
        // Pressing the positive button goes on to sign the existing member in.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertTrue(runUntil(() -> !server.fcmTokens().isEmpty(), 8000));
        // Still one member and one openSignup (the pre-registration), so OK signed in without
        // signing up again.
        assertEquals(1, server.members().size());
        assertEquals(1, calls("openSignup"));
        assertEquals(FB_ID, a.getCurrentUser().getUserInformation().optString("socialId"));
    }
}
