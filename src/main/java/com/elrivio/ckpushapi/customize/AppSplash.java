/*
 * Runs the splash activity that decides where the app starts. If the shared status shows an
 * activity already started, it goes straight on. Otherwise it shows the logo and an optional
 * version line, sets "_sys_splash_" to "true", and polls that flag every 200 ms on a Timer thread;
 * it posts a close to mHandler when the flag changes or after 21 polls. Separately, one second
 * after creation it runs first-run setup if needed and calls goMainActivity, which opens the help
 * activity on the first pass and otherwise the main activity with the push extras tid, key1 and
 * key2.
 */
package com.elrivio.ckpushapi.customize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivio.ckpushapi.R;
import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.common.AppTimer;
import com.elrivio.ckpushapi.core.AppIntent;
import com.elrivio.ckpushapi.core.AppMain;

import java.util.Timer;
import java.util.TimerTask;


public class AppSplash extends Activity {

    String TAG = "AppSplash";
    AppLog Log = AppLog.getInstance();
    AppMain mMain = AppMain.getInstance();
    private final int KILL_ACTIVITY = 10;
    private int mLimiter = 0;
    private Timer updateTimer;

    /**
     * Reads a counter from the registry; any value that does not parse as an int, including null,
     * counts as 0.
     */
    public int getSplashCount(String key) {
        String splash;
        int ret;

        try {
            splash = mMain.gv.DBHelper.select_registry_safe(key);
            ret = Integer.parseInt(splash);
        } catch (NumberFormatException e) {
            ret = 0;
        }

        return (ret);
    }

    /**
     * The count is stored back as text, so a stored "1" becomes "2" and 2 is returned.
     */
    public int addSplashCount(String key) {
        int cnt;

        cnt = getSplashCount(key);
        cnt++;
        Log.v(TAG, "addSplashCount:" + key + "=" + cnt);

        mMain.gv.DBHelper.upsert_registry_safe(key, "" + cnt);

        return (cnt);
    }

    void goMainActivity() {

        if (mMain.gv.getHelpActivity() != null) {
            // The counter rises on every pass while a help activity is set, so count is 1 only on
            // the first pass and help opens just that once; from the second pass on, the main
            // activity opens.
            int count = addSplashCount("splash-count");
            if (count < 2) {
                Log.i(TAG, "@goHelpActivity()");

                AppIntent ai = new AppIntent();
                ai.runActivity(this, mMain.gv.getHelpActivity(), 1);
                this.finish();
                overridePendingTransition(R.anim.ras_fadein, R.anim.ras_fadeout);
                return;
            }
        }

        if (mMain.gv.getMainActivity() != null) {
            Log.i(TAG, "@goMainActivity()");
            try {
                Log.i(TAG, "@CHECK GCM Intent");

                String key1 = "", key2 = "", tid = "0";
                Intent curIntent = getIntent();
                // The defaults apply only when there are no extras at all; when extras are
                // present, a missing key arrives as null from getString.
                if (curIntent != null && curIntent.getExtras() != null) {
                    tid = curIntent.getExtras().getString("tid");
                    key1 = curIntent.getExtras().getString("key1");
                    key2 = curIntent.getExtras().getString("key2");
                    Log.i(TAG, "@GCM Intent:getExtras()=" + curIntent);
                    Log.i(TAG, "@GCM Intent:tid=" + tid);
                    Log.i(TAG, "@GCM Intent:key1=" + key1);
                    Log.i(TAG, "@GCM Intent:key2=" + key2);
                } else {
                    Log.i(TAG, "@No GCM Intent.");
                }
                AppIntent ai = new AppIntent();
                ai.setParam("tid", tid);
                ai.setParam("key1", key1);
                ai.setParam("key2", key2);
                ai.runActivity(this, mMain.gv.getMainActivity(), 1);
                this.finish();
                // Zero animations make the switch to the main activity immediate, unlike the fade
                // used for help.
                overridePendingTransition(0,0);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Exception:" + e);
            }
        } else {
            Log.e(TAG, "You MUST SET main activity");
        }

    }

    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KILL_ACTIVITY:
                    // Clears only this handler's queue, so a second KILL_ACTIVITY from the same
                    // timer run is dropped; the one-second runnable on its own Handler is not
                    // affected.
                    removeCallbacksAndMessages(null);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);


        // When any activity reports "onStart", the splash is skipped and goMainActivity runs at
        // once, so the flag and timer below are never set up on this path.
        if (mMain.gv.isActivityRunning() == true) {
            Log.i(TAG, "@Activity is running. jump to main activity.");
            goMainActivity();
            return;
        }

        if (mMain.gv.getSplashShowVersion() == true) {
            try {
                String version = getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName;
                TextView tv_version = (TextView) findViewById(R.id.tv_version);

                tv_version.setTextColor(mMain.gv.getSplashVersionColor());
                tv_version.setText(getString(R.string.app_name) + " ver. "
                        + version);
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (mMain.gv.getSplashImage() != 0) {

            ((ImageView) findViewById(R.id.iv_logo))
                    .setImageResource(mMain.gv.getSplashImage());
        }
        // This must be set before the timer starts: getSharedMem returns "" for a missing key,
        // which is not "true", so the first poll at 0 ms would close the splash at once.
        mMain.gv.setSharedMem("_sys_splash_", "true");

        updateTimer = new Timer("checkConnect");
        updateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mLimiter++;
                Log.v(TAG, "splash wait...:limiter=" + mLimiter + ", splash=" + mMain.gv.getSharedMem("_sys_splash_"));
                // mLimiter reaches 21 on the poll at 4000 ms (polls run at 0, 200, ... ms), which
                // forces the close even if the flag never changes.
                if (mLimiter > 20) {
                    Log.w(TAG, "limiter over shoot:" + mLimiter);
                    updateTimer.cancel();
                    // The Timer runs on its own thread, so the close goes through mHandler, which
                    // finishes the activity on the thread that created the handler.
                    mHandler.sendEmptyMessageDelayed(KILL_ACTIVITY, 10);
                }
                if (mMain.gv.getSharedMem("_sys_splash_").equals("true") == false) {
                    Log.i(TAG, "splash change detected. ");
                    updateTimer.cancel();
                    mHandler.sendEmptyMessageDelayed(KILL_ACTIVITY, 10);
                }
            }
        }, 0, 200);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A splash already closed (Back, or the timer's close) sets up and opens nothing.
                if (isFinishing()) return;
                if (mMain.config.isFirstRun()) {
                    AppTimer t = new AppTimer();

                    mMain.config.makeFirstRun(mMain);

                    mMain.config.checkOutFirstRun();

                    Log.i(TAG, "---> Splash check time=" + t.getTermMS(":"));

                }
                goMainActivity();
            }
        }, 1 * 1000);
    }
}
