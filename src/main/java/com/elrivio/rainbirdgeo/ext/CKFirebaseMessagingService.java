/*
 * Handles incoming Firebase Cloud Messaging messages by turning each into an AppNotifyData, then
 * both opening the dashboard activity at once and posting a system notification that opens it
 * again when tapped. If the message carries a notification payload, only its body is copied as
 * "message". Otherwise the data map is converted to JSON and passed in whole. Both helpers run in
 * the same order in each branch. notificationFCM reads mMain, which onMessageReceived assigns just
 * before calling it, so the helpers depend on that assignment having happened first.
 */
package com.elrivio.rainbirdgeo.ext;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppDefine;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.rainbirdgeo.R;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CKFirebaseMessagingService extends FirebaseMessagingService {

    String TAG = "CKFirebaseMessagingService";
    AppLog Log = AppLog.getInstance();
    /**
     * Stays null until a message with a notification payload or data map arrives; notificationFCM
     * reads mMain.gv from it.
     */
    AppMain mMain;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.

        if (remoteMessage.getData().size() > 0) {
            // The data payload is only logged here; it is handled in the else branch below, and
            // only when there is no notification payload.
            Log.d(TAG, "CKFirebaseMessagingService::Message data payload: " + remoteMessage.getData());
            Log.d(TAG, "CKFirebaseMessagingService:: Check if message contains a data payload.");
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            Log.d(TAG, "CKFirebaseMessagingService:Message Notification Body: " + remoteMessage.getNotification().getBody());

            // Only the notification body is copied, as "message"; the notification title is not
            // put into the object.
            AppNotifyData appNotifyData = new AppNotifyData("CK-FCM");
            appNotifyData.setParam("message", remoteMessage.getNotification().getBody());

            // Casts the running Application to AppMain, so this only works when the app's
            // application class is an AppMain.
            mMain = (AppMain) getApplication();
            notifyFCMMessage(mMain.getApplicationContext(), MainDashboardActivity.class, appNotifyData);
            notificationFCM(mMain.getApplicationContext(), MainDashboardActivity.class, appNotifyData);

        } else if (remoteMessage.getData() != null) {

            // Reached for every message without a notification payload, including one whose data
            // map is empty.
            Log.d(TAG, "CKFirebaseMessagingService:Message Data Body: " + remoteMessage.getData());

            // convert to JSONObject
            JSONObject jsonObject = new JSONObject(remoteMessage.getData());
            Log.d(TAG, "CKFirebaseMessagingService:JsonObject: " + jsonObject);

            // The whole data map is kept in the object, so keys such as "type", "title" and
            // "payload" stay available to the helpers.
            AppNotifyData appNotifyData = new AppNotifyData("CK-FCM", jsonObject);
            try {
                // If "message" is missing, getString throws before setParam runs. If only "title"
                // is missing, "message" is already set. In both cases the exception is only logged
                // and both helpers still run below.
                appNotifyData.setParam("message", jsonObject.getString("message"));
                Log.i(TAG, "   +message=" + jsonObject.getString("message"));
                Log.i(TAG, "   +title=" + jsonObject.getString("title"));

            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "JSONException:" + e);
            }

            mMain = (AppMain) getApplication();
            notifyFCMMessage(mMain.getApplicationContext(), MainDashboardActivity.class, appNotifyData);
            notificationFCM(mMain.getApplicationContext(), MainDashboardActivity.class, appNotifyData);
        }
    }

    //====================================================================================
    void notifyFCMMessage(Context a_ctx, Class<?> a_cls, AppNotifyData a_obj) {
        Intent i = new Intent(a_ctx, a_cls);
        //----- Service에서 Activity를 Start하려면 아래 option를 추가하여야 함.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The whole data object travels under "_elrivio_fcm_". type, title and message are also
        // copied out as plain extras.
        i.putExtra("_elrivio_fcm_", a_obj.getJSON());
        i.putExtra("type", a_obj.getString("type"));
        i.putExtra("title", a_obj.getString("title"));
        i.putExtra("message", a_obj.getString("message"));

        try {
            // "payload" is expected to hold a JSON string with a "url" key. If it is absent or
            // does not parse, the exception is caught and the activity starts without a "url"
            // extra.
            JSONObject payload = new JSONObject(a_obj.getString("payload"));
            String url = payload.getString("url");
            i.putExtra("url", url);
        }catch(Exception e2) {
            e2.getStackTrace();
            Log.v(TAG, "JSON ERROR!");
        }

        Log.v(TAG, "Called start activity");
        // The activity is started on the service itself, straight away, whether or not the user
        // taps the notification.
        startActivity(i);
    }

    //====================================================================================
    void notificationFCM(Context a_ctx, Class<?> a_cls, AppNotifyData a_obj) {

        Bitmap icon = BitmapFactory.decodeResource(a_ctx.getResources(), R.mipmap.ic_launcher);
        Intent i = new Intent(a_ctx, a_cls);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("_elrivio_fcm_", a_obj.getJSON());

        // With request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is reused and its
        // extras are replaced with the newest message's data.
        PendingIntent p = PendingIntent.getActivity(a_ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(a_ctx)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(icon)
                        .setContentTitle(a_obj.getString("title"))
                        .setContentText(a_obj.getString("message"))
                        .setAutoCancel(true);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.setSummaryText(getString(R.string.app_name));
        style.setBigContentTitle(a_obj.getString("title"));
        // The expanded text wraps the message in brackets, so a message "Hello" shows as
        // "[Hello]".
        style.bigText("[" + a_obj.getString("message") + "]");

        builder.setStyle(style);
        builder.setContentIntent(p);

        // 공유된 설정 확인
        String notify_mode = mMain.gv.getSharedMem("notification");
        Log.v(TAG, "NOTIFICATION TYPE="+notify_mode);
        // Vibration is always set. A "notification" setting of exactly "sound" also adds the
        // default notification ringtone. Any other value keeps vibration only, because the else
        // branch sets the same default again.
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        if(notify_mode.equals("sound")) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        else {
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }

        NotificationManager notificationManager = (NotificationManager) a_ctx.getSystemService
                (Context.NOTIFICATION_SERVICE);

        // Failures from notify are logged and not rethrown, so onMessageReceived still returns
        // normally.
        try {
            // The fixed id NOTI_ALARM_PUSH makes each new notification replace the previous one
            // instead of stacking.
            notificationManager.notify(AppDefine.NOTI_ALARM_PUSH, builder.build());
        }catch(Exception e2) {
            e2.printStackTrace();
            Log.e(TAG, "Exception:"+e2);
        }
    }

}
