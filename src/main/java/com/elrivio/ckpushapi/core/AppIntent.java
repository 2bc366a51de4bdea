/*
 * Carries activity parameters as one JSON object, which travels between components as a string in
 * the "_intent_param_" extra. A sender fills it with setParam and launches a target with one of
 * the run methods. The target rebuilds it from its Intent and reads values with typed getters.
 * These fall back to "", 0 or an empty array when a key is missing or null.
 */
package com.elrivio.ckpushapi.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppIntent {

    JSONObject mIntent = null;

    public AppIntent() {
        mIntent = new JSONObject();
    }

    /**
     * A missing extra reads as "{}", and unparsable text also yields an empty object, so both give
     * an AppIntent with no keys.
     */
    public AppIntent(Intent i_intent) {
        if (i_intent != null && i_intent.getExtras() != null) {
            String intent = i_intent.getExtras().getString("_intent_param_", "{}");

            try {
                mIntent = new JSONObject(intent);
            } catch (JSONException e) {
                e.printStackTrace();
                mIntent = new JSONObject();
            }

        }
    }

    /**
     * Reuses the object that msgData.getObject() returns as the parameter set.
     */
    public AppIntent(AppNotifyData msgData) {
        mIntent = msgData.getObject();
    }

    public JSONObject getIntentObject() {
        return mIntent;
    }

    /**
     * Produces the exact string the run methods put in the "_intent_param_" extra.
     */
    public String getIntent() {
        return mIntent.toString();
    }

    public void setParam(String a_key, String a_value) {
        try {
            mIntent.put(a_key, a_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setParam(String a_key, long a_value) {
        try {
            mIntent.put(a_key, a_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setParam(String a_key, int a_value) {
        try {
            mIntent.put(a_key, a_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each byte becomes a signed JSON number, so {1, -2} is stored as [1,-2]; getJSONArray reads
     * it back as that array.
     */
    public void setParam(String a_key, byte[] a_value) {
        try {
            mIntent.put(a_key, new JSONArray(a_value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setParam(String a_key, JSONArray a_value) {
        try {
            mIntent.put(a_key, a_value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getString(String a_key) {
        String value = "";
        if (mIntent.isNull(a_key)) {
            return value;
        }
        try {
            value = mIntent.getString(a_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Non-numeric values are caught and give 0, the same as a missing key.
     */
    public long getLong(String a_key) {
        long value = 0;

        if (mIntent.isNull(a_key)) {
            return value;
        }

        try {
            value = mIntent.getLong(a_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public int getInt(String a_key) {
        int value = 0;

        if (mIntent.isNull(a_key)) {
            return value;
        }

        try {
            value = mIntent.getInt(a_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    public JSONArray getJSONArray(String a_key) {
        JSONArray value = new JSONArray();

        try {
            if (!mIntent.isNull(a_key))
                value = mIntent.getJSONArray(a_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * The context must be an Activity, since it is cast for startActivityForResult; a_ReqCode is
     * what the caller gets back in onActivityResult.
     */
    public void runActivity(Context context, Class<?> cls, int a_ReqCode) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("_intent_param_", this.getIntent());

        ((Activity) context).startActivityForResult(intent, a_ReqCode);
    }

    public void runActivityNewTask(Context context, Class<?> cls, int a_ReqCode) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("_intent_param_", this.getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ((Activity) context).startActivityForResult(intent, a_ReqCode);
    }

    // Call from Service-Proc.
    public void runActivityFromService(Context context, Class<?> cls) {
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity, and no result can come back here.
        Intent intent = new Intent(context, cls);
        intent.putExtra("_intent_param_", this.getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    @Override
    public String toString() {
        return "AppIntent [mIntent=" + mIntent + "]";
    }

}
