/*
 * Checks the signed-in flows: login on later starts with its FCM token post, report help shown
 * only after the first login, the feedback form's checks and send, and the dashboard's click
 * throttle. menu builds the menu-click notification that notifyButtonClick takes, optionally with
 * _must=Y. Dialog and click helpers come from SignUpTest, and server records, call counts and the
 * current top page come from the shared test base.
 */
package com.elrivio.rainbirdgeo;

import static com.elrivio.rainbirdgeo.SignUpTest.click;
import static com.elrivio.rainbirdgeo.SignUpTest.dialog;
import static com.elrivio.rainbirdgeo.SignUpTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.elrivio.rainbirdgeo.fragment.FeedBackFragment;
import com.elrivio.rainbirdgeo.fragment.MainTabFragment;
import com.elrivio.rainbirdgeo.fragment.ReportHelpFragment;
import com.elrivio.rainbirdgeo.model.RainbirdGeoMemberDB;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

import java.util.Map;

public class LoginFeedbackTest extends AppTestBase {

    static AppNotifyData menu(String id, boolean must) {
        AppNotifyData n = new AppNotifyData("menu-click");
        n.setParam("id", id);
        // _must is set only when asked, so a click without it can be dropped by the throttle.
        if (must) n.setParam("_must", "Y");
        return n;
    }

    @Test
    public void laterStartLogsInSendsFcmTokenAndShowsReportHelpOnlyOnFirstLogin() throws Exception {
        MainDashboardActivity a = launchSignedIn();
        // The first token post names the device as both userId and terminalId and carries the
        // Firebase token.
        Map<String, Object> token = server.fcmTokens().get(0);
        assertEquals(DEVICE_ID, token.get("userId"));
        assertEquals(DEVICE_ID, token.get("terminalId"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token.get("token"));
        // The access token the server issued is saved in the local member store.
        assertEquals(server.members().get(0).get("accessToken"), new RainbirdGeoMemberDB("test").getUserInformation().getString("accessToken"));
        assertTrue(top() instanceof ReportHelpFragment);
        // Report help opened over the login page, which was closed, so the extra index is back to
        // 0.
        assertEquals(0, a.getExtraIndex()); // the login page closed under it

        click(a, R.id.btn_close);
        assertTrue(runUntil(() -> !a.isExtraOpened(), 2000));
        assertTrue(top() instanceof MainTabFragment);

        // Destroying the first dashboard before launching a second one makes the second a later
        // start.
        dashboard.pause().stop().destroy();
        long signins = calls("openSignin");
        MainDashboardActivity b = launch();
        // A later start sends a second token post and one more openSignin, and report help does
        // not open again.
        assertTrue(runUntil(() -> calls("authSetFCMToken") == 2, 5000));
        run(300);
        assertEquals(signins + 1, calls("openSignin"));
        assertFalse(b.isExtraOpened());
        assertTrue(top() instanceof MainTabFragment);
    }

    @Test
    public void feedbackNeedsSubjectAndContentThenIsSentAndPageCloses() throws Exception {
        MainDashboardActivity a = launchSignedIn();
        click(a, R.id.btn_close);
        run(300);
        click(a, R.id.iv_feedback);
        assertTrue(top() instanceof FeedBackFragment);
        click(a, R.id.btn_send);
        // The subject is checked first and the content second; neither failed send reaches the
        // server.
        assertEquals("Please input subject", message());
        ((EditText) top().getView().findViewById(R.id.et_title)).setText("Road flooded");
        click(a, R.id.btn_send);
        assertEquals("Please input contents", message());
        run(300);
        assertEquals(0, calls("makeFeedBack"));

        ((EditText) top().getView().findViewById(R.id.et_content)).setText("Water over the bridge");
        click(a, R.id.btn_send);
        // A complete form closes the page and shows the completion dialog.
        assertTrue(runUntil(() -> !a.isExtraOpened(), 5000));
        assertEquals(app().getString(R.string.feedback_complete_title), shadowOf(dialog()).getTitle().toString());
        Map<String, Object> feedback = server.feedbacks().get(0);
        assertEquals(1, server.feedbacks().size());
        assertEquals("Road flooded", feedback.get("title"));
        assertEquals("Water over the bridge", feedback.get("doc"));
        // userName holds the member's id and userId holds the device id.
        assertEquals(server.members().get(0).get("id"), feedback.get("userName")); // the member's id
        assertEquals(DEVICE_ID, feedback.get("userId"));
    }

    /** notifyButtonClick drops a click 250 ms or less after the last one, unless it carries _must=Y. */
    @Test
    public void clickThrottleDropsFastClicksWithoutMust() throws Exception {
        MainDashboardActivity a = launchSignedIn();
        run(300);
        // A must click always passes and restarts the 250 ms window, so the plain click right
        // after it is dropped.
        a.notifyButtonClick(menu("cancel", true)); // closes the report help, restarts the timer
        a.notifyButtonClick(menu("feed-back", false));
        assertFalse(a.isExtraOpened());
        // The same click with _must passes and opens the feedback page.
        a.notifyButtonClick(menu("feed-back", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof FeedBackFragment);

        run(300);
        // 300 ms later a plain click is outside the window and passes, closing the feedback page.
        a.notifyButtonClick(menu("cancel", false));
        assertFalse(a.isExtraOpened());
    }
}
