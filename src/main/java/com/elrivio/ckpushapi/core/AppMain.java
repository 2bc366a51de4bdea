/*
 * Application subclass that acts as a process-wide singleton and runs the library's startup in
 * initApplication. It loads the config for the given release mode, applies its log level, builds
 * the AppShare holder and opens the SQLite database at the location the config chooses.
 */
package com.elrivio.ckpushapi.core;

import android.app.Application;
import android.os.Environment;

import com.androidquery.callback.BitmapAjaxCallback;
import com.elrivio.ckpushapi.common.AppLog;

public class AppMain extends Application {
	String TAG = "AppMain";
	AppLog Log = AppLog.getInstance();
	public AppShare gv = null;
	public AppConfig config;

	private static AppMain mAppMain = null;

	/**
	 * Returns null until initApplication has run, because onCreate does not set the instance;
	 * AppConfig and AppDBHelper read it in their field initializers.
	 */
	public static AppMain getInstance() {
		return mAppMain;
	}

	public void initApplication(String a_configfile, String a_releasemode, String a_logTag) {
		// Must come first: the AppConfig and AppDBHelper built below read getInstance while being
		// constructed.
		mAppMain = this; //Singleton pattern configure.
		Log.setLogTag(a_logTag);

		Log.i(TAG, "getExternalFilesDir(null)="+mAppMain.getExternalFilesDir(null));
		Log.i(TAG, "getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)="+mAppMain.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
		Log.i(TAG, "getExternalFilesDir(Environment.DIRECTORY_PICTURES)="+mAppMain.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
		Log.i(TAG, "getExternalCacheDir()="+mAppMain.getExternalCacheDir());

		// -----------------------------------------
		// Read Config(json)
		config = new AppConfig(this, a_releasemode, a_configfile);
		if( !config.isValid() ){
			Log.e(TAG, a_configfile +" invalid.");
			Log.e(TAG, "stop the application.");
			// An early return leaves gv null and no database open.
			return;
		}
		Log.i(TAG, "INIT:" + config.getString("desc"));
		Log.i(TAG, "INIT:LOG_LEVEL=" + config.getInt("log_level"));
		Log.setLogLevel(config.getInt("log_level"));

		// -----------------------------------------
		// basic framework setup
		Log.d(TAG, "INIT:" + config.getString("desc"));
		Log.d(TAG, "INIT:Try AppShare(gv)" );
		gv = new AppShare(this);
		gv.getAndroidID(this);
		gv.setSharedMem("sys_device_density", "" + getResources().getDisplayMetrics().density);

		//INIT DB..
		String aLocalDBName = "";
		// "external" places the file under the external files directory; any other value passes
		// the bare name, which SQLiteOpenHelper resolves in the app's private databases directory.
		if( config.getString("db_type").equals("external") ) {
			aLocalDBName= mAppMain.getExternalFilesDir(null) + "/" + AppDefine.DATABASE_NAME;
		}
		else {
			aLocalDBName = AppDefine.DATABASE_NAME;
		}
		Log.i(TAG, "DB file=" + aLocalDBName);
		gv.DBHelper = new AppDBHelper(this, config.getInt("db_version"), aLocalDBName);
		gv.DBHelper.openDB();

		Log.d(TAG, "Context this=" + this);
		Log.d(TAG, "Context ApplicationContext=" + getApplicationContext());


	}


	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");

	}

	@Override
	public void onTerminate() {
		Log.i(TAG, "onTerminate");
		super.onTerminate();
	}

	@Override
	public void onLowMemory() {
		Log.w(TAG, "onLowMemory");

		//BitmapAjaxCallback API 사용할 경우 호출 필요함.
		BitmapAjaxCallback.clearCache();

		super.onLowMemory();
	}
}
