/*
 * Loads a JSON config file from the app assets and keeps only the section for one release mode,
 * found under the top-level "main" object, then serves string and int values from it. It also
 * tracks first run through a marker file in the external files directory: isFirstRun tests for the
 * file and checkOutFirstRun creates it, so a caller checks first and checks out afterwards.
 */
package com.elrivio.ckpushapi.core;

import android.content.Context;
import android.content.res.AssetManager;

import com.elrivio.ckpushapi.common.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    public String TAG = "AppConfig";
    /**
     * Read when the object is built, so AppMain.getInstance must already be set for isFirstRun and
     * checkOutFirstRun to reach the external files directory.
     */
    AppMain mMain = AppMain.getInstance();
    AppLog Log = AppLog.getInstance();

    private JSONObject mConfig = null;
    String releaseMode = "";

    /**
     * For releaseMode "DEV" the kept section is root.main.DEV; if the asset is unreadable, either
     * key is absent, or the text is not JSON, mConfig stays null and isValid returns false.
     */
    AppConfig(Context context, String releaseMode, String a_jpathfile) {
        Log.v(TAG, "context = " + context);
        this.releaseMode = releaseMode;
        Log.i(TAG, "releaseMode = " + this.releaseMode);

        String raw_json = readFromAsset(context, a_jpathfile);
        Log.i(TAG, "READ CONFIG=" + raw_json);
        try {
            JSONObject json = new JSONObject(raw_json);
            json = json.getJSONObject("main");
            mConfig = json.getJSONObject(releaseMode);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Error READ CONFIG:" + e.toString());
        }
    }

    public String getReleaseMode() {
        return releaseMode;
    }

    public boolean isValid() {
        return (mConfig != null);
    }

    public boolean isFirstRun() {
        File f = new File(mMain.getExternalFilesDir(null) + "/check_installed.file");

        if (f.isFile()) { //과거에 Installed된 경우
            Log.i(TAG, "isFirstRun()::Not First time run.");
            return false; //Not First Run
        } else {
            Log.i(TAG, "isFirstRun():First time run.");
            return true; //First Run
        }
    }

    public boolean makeFirstRun(Context context) {
        return true;
    }

    /**
     * createNewFile returns false when the marker already exists, so a second checkout logs an
     * error but leaves the file as it is.
     */
    public void checkOutFirstRun() {
        File f = new File(mMain.getExternalFilesDir(null) + "/check_installed.file");
        try {
            if (f.createNewFile()) {
                Log.i(TAG, "success install checkout:" + f.getPath());
            } else {
                Log.e(TAG, "error install checkout : " + f.getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "error install checkout : " + f.getPath());
        }
    }

    public JSONObject getConfig() {
        return mConfig;
    }

    /**
     * A missing key gives "" here and 0 from getInt, so callers cannot tell a missing setting from
     * an empty or zero one.
     */
    public String getString(String a_key) {
        String value = "";
        try {
            value = mConfig.getString(a_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public int getInt(String a_key) {
        int value = 0;
        try {
            value = mConfig.getInt(a_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Lines are appended without their line breaks, which leaves JSON text equivalent because
     * breaks there are only whitespace; on any failure the text read so far, possibly empty, is
     * returned.
     */
    public String readFromAsset(Context context, String a_jpathfile) {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;

        try {

            is = context.getResources().getAssets().open(a_jpathfile, AssetManager.ACCESS_RANDOM);
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e2) {
                e2.getMessage();
            }
        }
        return sb.toString();
    }
}
