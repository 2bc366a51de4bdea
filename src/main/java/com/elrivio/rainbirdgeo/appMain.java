/*
 * Application subclass that, when the process starts, runs the base initialization with the asset
 * config path, release mode "DEV" and the main tag. It then registers MainDashboardActivity as the
 * main activity, sets the splash image, and turns on the version text that SplashActivity reads.
 */
package com.elrivio.rainbirdgeo;

import com.elrivio.ckpushapi.core.AppMain;
import com.elrivio.rainbirdgeo.activity.MainDashboardActivity;

public class appMain extends AppMain {

    public String CONFIG_FILE = "config/config.json";    // config file in Asset folder
    public String RELEASE_MODE = "DEV";
    public String MAIN_TAG = "rainbirdgeo";
    public String TAG = "rainbirdgeoMain";
    public boolean bChangedSubtitle = false;

    @Override
    public void initApplication(String configFile, String releaseMode, String mainTag) {
        // app config file name, Release mode
        super.initApplication(configFile, releaseMode, mainTag);

        AppMain mMain = AppMain.getInstance();

        // Set start activity for your application
        mMain.gv.setMainActivity(MainDashboardActivity.class);
        mMain.gv.setSplashImage(R.drawable.splash);
        mMain.gv.setSplashShowVersion(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so the base application is set up before configuration
        // starts.
        initApplication(CONFIG_FILE, RELEASE_MODE, MAIN_TAG);
    }

}
