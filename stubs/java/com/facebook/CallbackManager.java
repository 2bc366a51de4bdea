// Stand-in for the Facebook SDK's CallbackManager (the Facebook sign-in service cannot be reached here):
// the activity hands its onActivityResult to it, and it calls what LoginManager registered.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
