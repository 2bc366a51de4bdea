// Stand-in for the Facebook SDK's LoginManager (the Facebook sign-in service cannot be reached here):
// logInWithReadPermissions opens the sign-in screen (FacebookActivity) for result with request code
// 64206; the result, handed to the registered CallbackManager, becomes onSuccess with a LoginResult
// whose AccessToken carries the returned user, onCancel for RESULT_CANCELED, onError otherwise.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first.");
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS,
                new ArrayList<>(permissions == null ? new ArrayList<String>() : permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return onLoginResult(resultCode, data, callback);
            }
        });
    }

    boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            if (callback != null) callback.onCancel();
            return true;
        }
        String userId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ID);
        if (resultCode != Activity.RESULT_OK || userId == null || userId.isEmpty()) {
            if (callback != null) callback.onError(new FacebookException("Login failed: the sign-in screen returned no user"));
            return true;
        }
        Bundle user = new Bundle();
        user.putString(FacebookActivity.EXTRA_ID, userId);
        for (String key : new String[] {FacebookActivity.EXTRA_NAME, FacebookActivity.EXTRA_EMAIL}) {
            if (data.hasExtra(key)) user.putString(key, data.getStringExtra(key));
        }
        // The token string is a random UUID with its dashes removed (32 hex digits), made here on
        // the device, while the SDK's token is one issued by the sign-in service. It carries only
        // the id and whichever name and email extras the screen returned.
        AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId, user);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(userId, user.getString(FacebookActivity.EXTRA_NAME)));
        if (callback != null) callback.onSuccess(new LoginResult(token));
        return true;
    }
}
