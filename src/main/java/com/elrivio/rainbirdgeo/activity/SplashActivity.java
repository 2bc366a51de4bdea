/*
 * Splash screen that hands over to the configured main activity. If another activity is already
 * marked as running, it jumps there at once. Otherwise it may show the app version and sets the
 * shared flag _sys_splash_ to "true". A Timer thread then polls that flag every 200 ms. When the
 * flag changes, or after more than 20 ticks, the timer posts KILL_ACTIVITY to mHandler so that
 * finish runs on the main thread. Separately, after 2 s the main thread runs first-run setup if
 * needed, then calls goMainActivity.
 */
package com.elrivio.rainbirdgeo.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.common.AppTimer;
import com.elrivio.ckpushapi.core.AppIntent;
import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.ckpushapi.core.AppNotifyData;
import com.elrivio.rainbirdgeo.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    String TAG = "SplashActivity";

    AppLog Log = AppLog.getInstance();
    AppMain mMain = AppMain.getInstance();

    private Timer updateTimer;

    /**
     * Message code that mHandler treats as a request to finish the splash.
     */
    private final int KILL_ACTIVITY = 10;
    private int mLimiter = 0;  // number of timer ticks waited

    /**
     * A missing (null) or non-numeric registry value makes parseInt throw NumberFormatException,
     * so the count reads as 0.
     */
    public int getSplashCount(String index) {
        int splash_count = 0;
        try {
            splash_count = Integer.parseInt(mMain.gv.DBHelper.select_registry_safe(index));
        } catch (NumberFormatException e) {
            return 0;
        }
        return splash_count;
    }

    /**
     * Read, increment and write back. For example, a stored "4" becomes "5" and 5 is returned.
     */
    public int addSplashCount(String index) {
        int splash_count = getSplashCount(index);
        splash_count++;
        Log.v(TAG, "addSplashCount:" + index + "=" + splash_count);
        mMain.gv.DBHelper.upsert_registry_safe(index, "" + splash_count);

        return splash_count;
    }

    /**
     * If no main activity is set, only an error is logged and the splash stays until the timer
     * closes it.
     */
    void goMainActivity() {
        if (mMain.gv.getMainActivity() != null) {
            Log.i(TAG, "@goMainActivity()");
            AppNotifyData mAppNotifyData = new AppNotifyData("gp-no-gcm");
            AppIntent mMainIntent = new AppIntent(mAppNotifyData);

            mMainIntent.runActivity(SplashActivity.this, mMain.gv.getMainActivity(), 1);
            SplashActivity.this.finish();
            overridePendingTransition(R.anim.ras_fadein, R.anim.ras_fadeout);
        } else {
            Log.e(TAG, "You MUST SET main activity");
        }
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == KILL_ACTIVITY) {
                // Within one tick both timer checks can post KILL_ACTIVITY; clearing the queue
                // here drops the second message.
                mHandler.removeCallbacksAndMessages(null);
                // finish this intent
                SplashActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        // Check current running
        if (mMain.gv.isActivityRunning()) {
            // Returning here skips the flag and the timer, so nothing polls in this case.
            Log.i(TAG, "@Activity is running. jump to main activity.");
            goMainActivity();
            return;
        }

        // set version name in splash screen
        if (mMain.gv.getSplashShowVersion()) {
            String version = "";
            try {
                version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                TextView version_text = (TextView) this.findViewById(R.id.tv_version);
                // Opaque gray. If the package lookup fails, the text view is left unchanged.
                version_text.setTextColor(0xFF9F9F9F);
                version_text.setText("Version "+version);
            } catch (PackageManager.NameNotFoundException e) {

            }
        }

        // Activity show started (onCreate)
        mMain.gv.setSharedMem("_sys_splash_", "true");

        // 타이머로 다른 액티비티 start 여부를 기다린다.
        updateTimer = new Timer("checkConnect");
        // TimerTask runs on the Timer's own thread, not the UI thread, which is why closing goes
        // through mHandler.
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                mLimiter++;
                Log.v(TAG, "splash wait...:" + "limiter=" + mLimiter + ", splash=" + mMain.gv.getSharedMem("_sys_splash_"));
                // The first tick runs at 0 ms, so tick 21 arrives at 20 × 200 = 4000 ms. The 2 s
                // hand-over below normally comes first.
                if (mLimiter > 20) {
                    Log.w(TAG, "splash limiter over shoot:" + mLimiter);
                    // cancel stops later ticks, but this run still goes on to the flag check
                    // below.
                    updateTimer.cancel();
                    mHandler.sendEmptyMessageDelayed(KILL_ACTIVITY, 10);
                }

                if (!mMain.gv.getSharedMem("_sys_splash_").equals("true")) {
                    Log.i(TAG, "splash change detected. ");
                    updateTimer.cancel();
                    mHandler.sendEmptyMessageDelayed(KILL_ACTIVITY, 10);
                }
            }
        }, 0, 200); // poll every 200ms

        // Created on the main thread, so the hand-over runs there 2000 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash already closed (Back, or the timer's close) sets up and opens nothing.
                if (isFinishing()) return;
                // First-run setup happens once, before the main activity opens, and its duration
                // is logged.
                if (mMain.config.isFirstRun() == true) {
                   AppTimer mCheckTime = new AppTimer();
                   mMain.config.makeFirstRun(mMain);
                   mMain.config.checkOutFirstRun();
                   Log.i(TAG, "---> Splash check time=" + mCheckTime.getTermMS(":"));
                }

                goMainActivity();
            }
        }, 2000);
    }
}
