// Stand-in for the Facebook SDK's FacebookSdk (the Facebook sign-in service cannot be reached here):
// remembers that the SDK was initialised; LoginManager refuses to start before that.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
