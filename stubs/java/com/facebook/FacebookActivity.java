// Stand-in for the Facebook SDK's FacebookActivity, the sign-in screen (the Facebook sign-in service
// cannot be reached here). LoginManager starts it for result; it returns RESULT_CANCELED unless
// signIn(...) is called with the user the sign-in service returned, whose id, name and email then go
// back in the result Intent under EXTRA_ID, EXTRA_NAME and EXTRA_EMAIL.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
    }

    /** Ends the screen with the signed-in user; a null name or email is left out. */
    public void signIn(String id, String name, String email) {
        setResult(RESULT_OK, resultOf(id, name, email));
        finish();
    }

    /** The result Intent the screen returns for a signed-in user. */
    public static Intent resultOf(String id, String name, String email) {
        Intent data = new Intent();
        data.putExtra(EXTRA_ID, id);
        if (name != null) data.putExtra(EXTRA_NAME, name);
        if (email != null) data.putExtra(EXTRA_EMAIL, email);
        return data;
    }
}
