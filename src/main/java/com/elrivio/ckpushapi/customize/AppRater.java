package com.elrivio.ckpushapi.customize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AppRater {
	/** Opens the app's page in the store. */
	public static void rateNow(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
