// Stand-in for Firebase's FirebaseInstanceId (the push service cannot be reached here): getToken()
// gives a token for this install, made once and kept in the app's SharedPreferences, so it is the
// same on every call.
package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    static final String PREFS = "com.google.firebase.iid.stand-in";
    static final String KEY = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static String tokenWithoutApp;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        Application app = currentApplication();
        if (app == null) {
            if (tokenWithoutApp == null) tokenWithoutApp = newToken();
            return tokenWithoutApp;
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS, 0);
        String token = prefs.getString(KEY, null);
        if (token == null) {
            token = newToken();
            prefs.edit().putString(KEY, token).commit();
        }
        return token;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
