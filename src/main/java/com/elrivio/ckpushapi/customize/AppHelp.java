/*
 * Shows one help image full screen, taken from the "resource_id" int in the launch intent. It
 * closes itself with a fade after seven seconds or on the first touch down or up, whichever comes
 * first.
 */
package com.elrivio.ckpushapi.customize;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.elrivio.ckpushapi.R;
import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppIntent;
import com.elrivio.ckpushapi.core.AppMain;


public class AppHelp extends Activity {

	String TAG = "AppSplash";
	AppLog Log = AppLog.getInstance();
	AppMain mMain = AppMain.getInstance();

	String HelpId;
	int MaxShow;

	ImageView iv_help;

	public void removeHelp() {

		this.finish();
		// Replaces the default activity transition with the fade-in and fade-out animations.
		overridePendingTransition(R.anim.ras_fadein, R.anim.ras_fadeout);
	}

	/**
	 * Sec is in seconds, so viewHelp(7) posts removeHelp 7000 ms later on the looper of the
	 * calling thread.
	 */
	public void viewHelp(int Sec) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				removeHelp();
			}
		}, Sec * 1000);
	}

	public void setDefaultTouchListener() {
		iv_help.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					Log.d(TAG, "ACTION_DOWN/UP");
					removeHelp();
					break;
				}

				return false;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ras_help_activity);

		AppIntent ai = new AppIntent(getIntent());
		Log.d(TAG, "appIntent=" + ai);

		// help_id gets the prefix "help_", so for example "intro" becomes "help_intro".
		HelpId = "help_" + ai.getString("help_id");
		MaxShow = ai.getInt("max_show");

		iv_help = (ImageView) findViewById(R.id.iv_help);
		iv_help.setImageResource(ai.getInt("resource_id"));
		setDefaultTouchListener();

		viewHelp(7);
	}
}
