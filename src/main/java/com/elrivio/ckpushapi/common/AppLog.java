package com.elrivio.ckpushapi.common;

import android.util.Log;

import com.elrivio.ckpushapi.core.AppDefine;

/**
 * The framework's logger: one tag for the app, each message prefixed with the caller's tag, and
 * messages below the level set from config "log_level" (android.util.Log priorities) dropped.
 */
public class AppLog {
	private static final AppLog mInstance = new AppLog();

	private String mLogTag = AppDefine.GLOBAL_LOG_TAG;
	private int mLogLevel = Log.VERBOSE;

	public static AppLog getInstance() {
		return mInstance;
	}

	public void setLogTag(String tag) {
		mLogTag = tag;
	}

	public void setLogLevel(int level) {
		mLogLevel = level;
	}

	private void print(int level, String tag, String msg) {
		if (level >= mLogLevel) {
			Log.println(level, mLogTag, tag + ":" + msg);
		}
	}

	public void v(String tag, String msg) { print(Log.VERBOSE, tag, msg); }

	public void d(String tag, String msg) { print(Log.DEBUG, tag, msg); }

	public void i(String tag, String msg) { print(Log.INFO, tag, msg); }

	public void w(String tag, String msg) { print(Log.WARN, tag, msg); }

	public void e(String tag, String msg) { print(Log.ERROR, tag, msg); }
}
