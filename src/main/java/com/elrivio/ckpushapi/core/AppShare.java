/*
 * Holds app-wide settings for the launch screens, such as the main and help activity classes, the
 * splash image and the version display. It also holds a string key-value map used as shared memory
 * between components, and that map's setters and getters are synchronized. Keys starting with
 * "_sys_" or "sys_" carry internal state, such as per-activity lifecycle status and the splash
 * flag. saveSharedMem leaves those keys out when it writes the map into a Bundle, and
 * loadSharedMem reads the entry back. isActivityRunning answers from the status entries written by
 * setActivityStatus.
 */
package com.elrivio.ckpushapi.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.androidquery.callback.AjaxCallback;
import com.elrivio.ckpushapi.common.AppLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class AppShare {

	public String TAG = "AppShare";
	AppLog Log = AppLog.getInstance();
	AppMain mMain = AppMain.getInstance();

	public ComponentName Service = null;
	public AppDBHelper DBHelper = null;

	private Class<?> mMainActivity = null;
	private Class<?> mHelpActivity = null;
	private int mSplashImageResourceId = 0;
	private boolean mSplashShowVersion = false;
	private int mSplashVersionColor = Color.BLACK;

	public int mDeviceWidth;
	public int mDeviceHeight;
	

	public HashMap<String, String> mSharedMem;

	AppShare(Context context) {
		Log.i(TAG, "construct::AppShare()");
		
		mSharedMem = new HashMap<String, String>();
	}

	public void setMainActivity(Class<?> activity) {
		mMainActivity = activity;
	}

	public Class<?> getMainActivity() {
		return (mMainActivity);
	}

	public void setHelpActivity(Class<?> activity) {
		mHelpActivity = activity;
	}

	public Class<?> getHelpActivity() {
		return (mHelpActivity);
	}

	public void setSplashImage(int resource_id) {
		mSplashImageResourceId = resource_id;
	}

	public int getSplashImage() {
		return (mSplashImageResourceId);
	}

	public void setSplashShowVersion(boolean b) {
		mSplashShowVersion = b;
	}

	public boolean getSplashShowVersion() {
		return (mSplashShowVersion);
	}

	public void setSplashVersionColor(int color) {
		mSplashVersionColor = color;
	}

	public int getSplashVersionColor() {
		return (mSplashVersionColor);
	}

	/**
	 * Writes "false" under "_sys_splash_" through mMain.gv; the splash screen polls that key and
	 * closes once it is no longer "true".
	 */
	public void hideSplash() {
		mMain.gv.setSharedMem("_sys_splash_", "false");
	}

	public void setActivityStatus(Activity activity, String status) {
		// Keys are per activity class: for example, a class named HomeActivity reporting "onStart"
		// is stored as "_sys_activity_HomeActivity_"="onStart".
		String name = "_sys_activity_" + activity.getClass().getSimpleName()+"_";
		setSharedMem(name, status);
		Log.v(TAG, "-setActivityStatus:"+name+"="+status);
	}

	/**
	 * Returns true as soon as any "_sys_activity_" entry holds exactly "onStart". Any other status
	 * counts as not running, and an empty map gives false.
	 */
	public synchronized boolean isActivityRunning() {
		Iterator<Entry<String, String>> entries = mSharedMem.entrySet()
				.iterator();
		Entry<String, String> entry;

		while (entries.hasNext()) {
			entry = entries.next();
			if (entry.getKey().startsWith("_sys_activity_")) {
				Log.v(TAG, "-Activity status:" + entry.getKey() + "="
						+ entry.getValue());
				if (entry.getValue().equals("onStart")) {
					return (true);
				}
			}

		}

		return (false);
	}

	public synchronized void setSharedMem(String key, String val) {
		mSharedMem.put(key, val);
	}

	public synchronized String getSharedMem(String key) {
		String ret = mSharedMem.get(key);
		// Missing keys read as "", so callers cannot tell an absent key from one stored as "".
		if (ret == null) {
			return ("");
		} else {
			return (ret);
		}
	}

	public synchronized void unsetSharedMem(String key) {
		mSharedMem.remove(key);
	}

	public synchronized void saveSharedMem(Bundle b) {
		JSONArray a;
		JSONObject o;
		int i = 0;

		a = new JSONArray();
		for (Entry<String, String> entry : mSharedMem.entrySet()) {
			// Internal keys are left out, so the device id, phone number, activity statuses and
			// splash flag are not carried through the Bundle.
			if (entry.getKey().startsWith("sys_") || entry.getKey().startsWith("_sys_")) {
				continue;
			}
			o = new JSONObject();
			try {
				o.put("n", entry.getKey());
				o.put("v", entry.getValue());
				// i counts only written entries, so the array stays dense even when keys are
				// skipped.
				a.put(i, o);
				i++;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		b.putString("sys_shared_mem", a.toString());
	}

	/**
	 * Not synchronized itself, but each entry goes through the synchronized setSharedMem. Loaded
	 * entries overwrite matching keys and leave the others. A malformed entry stops the loop, and
	 * entries already set before it are kept.
	 */
	public void loadSharedMem(Bundle b) {
		String json;
		JSONArray a;
		JSONObject o;

		json = b.getString("sys_shared_mem");
		try {
			a = new JSONArray(json);
			for (int i = 0; i < a.length(); i++) {
				o = a.getJSONObject(i);
				setSharedMem(o.getString("n"), o.getString("v"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMemInfo() {

		for (Entry<String, String> entry : mSharedMem.entrySet()) {
		}

		return ("sharedMem=" + mSharedMem.toString());
	}

	@SuppressLint("HardwareIds")
	public void getAndroidID(Context context) {
		setSharedMem("sys_android_id", Secure.getString(
				context.getContentResolver(), Secure.ANDROID_ID));
	}

	public void getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		setSharedMem("sys_phone_number", tm.getLine1Number());
	}

	public void setAjaxHeaders(AjaxCallback<JSONObject> cb, String value) {
		// The JSON content-type header is added only when value is empty; any other value leaves
		// the callback's headers untouched.
		if (value.equals("")) {
			cb.header("Content-Type", "application/json; charset=UTF-8");
		}
	}

}
