// Stand-in for Firebase's RemoteMessage (the push service cannot be reached here): a message built
// from the extras the push host hands over, laid out as FCM delivers them: "from"; the notification
// part under "gcm.notification.body" (and ".title"); every other extra not starting with "google." or
// "gcm." (and not "from"/"collapse_key") is a data entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_NOTIFICATION_BODY = "gcm.notification.body";
    public static final String EXTRA_NOTIFICATION_TITLE = "gcm.notification.title";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle b = extras == null ? new Bundle() : extras;
        from = b.getString(EXTRA_FROM);
        boolean hasNotification = false;
        for (String key : b.keySet()) {
            if (key.startsWith("gcm.notification.")) hasNotification = true;
            if (key.equals(EXTRA_FROM) || key.equals("collapse_key")
                    || key.startsWith("google.") || key.startsWith("gcm.")) continue;
            Object v = b.get(key);
            if (v != null) data.put(key, v.toString());
        }
        notification = hasNotification ? new Notification(b.getString(EXTRA_NOTIFICATION_BODY)) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
