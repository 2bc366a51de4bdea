/*
 * Tests of how CKFirebaseMessagingService turns an FCM message into a notification, a dashboard
 * intent and a dialog. push() builds the intent FCM would deliver, runs the service on it and
 * returns the activity intent the service started. posted() reads the notification posted under id
 * 9901, and deliver() gives the started intent to the running dashboard and returns the dialog it
 * shows. The tests check that the member's sound or vibrate setting reaches the notification, that
 * the dialog's OK button follows a payload url, and how each message shape is parsed.
 */
package com.elrivio.rainbirdgeo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.elrivio.ckpushapi.frame.RasBaseFragment;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.elrivio.rainbirdgeo.ext.CKFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushTest extends AppTestBase {

    /** The push host starts the service with the message as FCM lays it out in extras (key, value, ...). */
    static Intent push(String... extras) {
        // The "from" extra names the topic, as FCM sets it.
        Intent i = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setClass(app(), CKFirebaseMessagingService.class).putExtra("from", "/topics/rainbirdgeo");
        // Extras are read in pairs, so an odd number of arguments throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        // create() and then startCommand() hand the intent to the service the way the system
        // would.
        Robolectric.buildService(CKFirebaseMessagingService.class, i).create().startCommand(0, 1);
        // This takes the started intent out of the queue, so each call returns only what this push
        // started, or null if it started nothing.
        return shadowOf(app()).getNextStartedActivity();
    }

    static Notification posted() {
        // A later push under the same id replaces the earlier one, so this returns the newest
        // notification.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9901);
    }

    /** The dashboard is singleTask: the system hands the started intent to the running one. */
    AlertDialog deliver(Intent started) {
        assertEquals(MainDashboardActivity.class.getName(), started.getComponent().getClassName());
        // newIntent() delivers the intent through onNewIntent() of the dashboard that is already
        // running, instead of starting a new one.
        dashboard.newIntent(started);
        run(100);
        // This is null if the intent showed no dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String page(MainDashboardActivity a) {
        // The active page is cast to RasBaseFragment to read its ctype.
        return ((RasBaseFragment) a.getActiveFragment()).getCType();
    }

    SwitchButton openSettings(MainDashboardActivity a) {
        a.findViewById(R.id.iv_tab_setting).performClick();
        SwitchButton sound = a.findViewById(R.id.sw_sound);
        // The settings arrive from the server asynchronously, so the test waits until they are
        // loaded before returning the switch.
        assertTrue(runUntil(sound::isChecked, 5000)); // the server's default is sound
        return sound;
    }

    @Test
    public void dataMessageNotifiesWithSoundAndDialogOkOpensNamedPage() throws Exception {
        MainDashboardActivity a = launchSignedIn();
        // Opening settings first makes sure the sound setting is loaded before the push arrives.
        openSettings(a);
        AlertDialog d = deliver(push("title", "Flood", "message", "River rising",
                "payload", "{\"url\":\"calamity_list\"}", "google.message_id", "m1", "collapse_key", "k"));

        Notification n = posted();
        assertEquals("River rising", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Flood", n.extras.getString(Notification.EXTRA_TITLE));
        // With sound chosen, the notification uses the system default sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);

        assertEquals("Flood", shadowOf(d).getTitle().toString());
        assertEquals("River rising", shadowOf(d).getMessage().toString());
        // OK must open the page named by the payload's url.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> "calamity_list".equals(page(a)), 5000));
    }

    @Test
    public void notificationMessageVibratesWhenChosenAndShowsBody() throws Exception {
        MainDashboardActivity a = launchSignedIn();
        // Clicking the sound switch turns it off. The server must then store noti 2, as a Long.
        openSettings(a).performClick();
        assertTrue(runUntil(() -> Long.valueOf(2).equals(server.settingsOf(DEVICE_ID).get("noti")), 5000));

        // This is a notification-style message: the body sits under the gcm.notification key, with
        // no title and no payload.
        AlertDialog d = deliver(push("gcm.notification.body", "Storm tonight", "google.c.a.e", "1"));
        Notification n = posted();
        // With vibrate chosen, the notification has no sound and has the vibrate default bit set.
        assertNull(n.sound);
        assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertEquals("Storm tonight", shadowOf(d).getMessage().toString());
        String before = page(a);
        // Without a url, OK must leave the current page as it was.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run(300);
        assertEquals(before, page(a));
    }

    @Test
    public void messageParsingBranches() {
        // the notification part wins over data entries
        Intent i = push("gcm.notification.body", "Body", "message", "Data", "title", "T");
        // Every dashboard intent built from a push carries type "CK-FCM".
        assertEquals("CK-FCM", i.getStringExtra("type"));
        assertEquals("Body", i.getStringExtra("message"));
        // a data message without a title still carries its message; no payload, no url
        i = push("message", "Only message");
        assertEquals("Only message", i.getStringExtra("message"));
        assertFalse(i.hasExtra("url"));
        // a message-less data message still opens the dashboard and notifies, with an empty text
        i = push("title", "No text");
        assertEquals("No text", i.getStringExtra("title"));
        // A missing message becomes an empty string, not an absent extra.
        assertEquals("", i.getStringExtra("message"));
        assertEquals("No text", posted().extras.getString(Notification.EXTRA_TITLE));
        // a payload that is no JSON object, or has no url, adds no url
        assertFalse(push("message", "m", "payload", "calamity_list").hasExtra("url"));
        assertFalse(push("message", "m", "payload", "{\"id\":3}").hasExtra("url"));
        assertEquals("feedback", push("message", "m", "payload", "{\"url\":\"feedback\"}").getStringExtra("url"));
    }
}
