// Stand-in for the Facebook SDK's AccessToken (the Facebook sign-in service cannot be reached here):
// the token LoginManager makes when the sign-in screen returns a user; it carries that user's id and
// the profile fields the screen returned, which GraphRequest's "me" request answers with.
package com.facebook;

import android.os.Bundle;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    final Bundle userFields;

    public AccessToken(String token, String userId, Bundle userFields) {
        this.token = token;
        this.userId = userId;
        this.userFields = new Bundle(userFields);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " userId:" + userId + "}";
    }
}
