/*
 * Wraps a single org.json JSONObject as a key-value store. It can be filled through typed setters,
 * serialized with getJSON, and rebuilt from a string with setJSON. Every getter checks isNull
 * first, so a missing key or a JSON null yields a type default ("", 0, false, or a new empty array
 * or object) instead of an exception. A value of the wrong type is caught and logged and gives the
 * same default. Setters write into the held object in place.
 */
package com.elrivio.ckpushapi.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <파일명 사용 시>
 *      AppBaseItem item = new AppBaseItem(new JSONObject());
 *      item.setString("name", "value");
 *      item.setLong("lv", 20);
 *      item.setJSONObject("j_obj", j_obj);
 *      item.setJSONArray("j_arr", j_arr);
 *
 *      String output = item.getJSON();
 *
 *
 * <파일에서 불러와서 사용 시>
 *
 *      AppBaseItem loaded = new AppBaseItem();
 *      loaded.setJSON(sharedPreference.getString(KEY, ""));
 *
 *      String str = loaded.getString("name");
 *      long nn = loaded.getLong("lv");
 *      double dv = loaded.getDouble("v");
 *      JSONObject jo = loaded.getJSONObject("j_obj");
 *      JSONArray ja = loaded.getJSONArray("j_array");
 *
 */
public class AppBaseItem {
    /**
     * Held object that every getter and setter reads and writes; setJSON swaps it for a newly
     * parsed one.
     */
    protected JSONObject mObject = null;

    /**
     * The given object is stored by reference, so setters here change the caller's object too.
     */
    public AppBaseItem(JSONObject obj) {
        mObject = obj;
    }

    public AppBaseItem() {
        mObject = new JSONObject();
    }

    public JSONObject getObject() {
        return mObject;
    }

    /**
     * The field is reassigned only after parsing succeeds, so on input such as "[1]" it returns
     * false and the previous contents stay.
     */
    public boolean setJSON(String json) {
        try {
            mObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public String getString(String key) {
        String value = "";
        try {
            if (!mObject.isNull(key))
                value = mObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * An empty string stored under the key also triggers the default, since it cannot be told
     * apart from a missing key: with {"a":""}, getString("a","x") gives "x".
     */
    public String getString(String key, String defaultValue) {
        String value = getString(key);

        if (value.equals(""))
            value = defaultValue;

        return value;
    }

    /**
     * A value that cannot be read as a number, such as "abc", is caught and 0 is returned.
     */
    public long getLong(String key) {
        long value = 0;
        try {
            if (!mObject.isNull(key))
                value = mObject.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public double getDouble(String key) {
        double value = 0;
        try {
            if (!mObject.isNull(key))
                value = mObject.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public boolean getBoolean(String key) {
        boolean value = false;
        try {
            if (!mObject.isNull(key))
                value = mObject.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public JSONArray getJSONArray(String key) {
        JSONArray value = new JSONArray();
        try {
            if (!mObject.isNull(key))
                value = mObject.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    public JSONObject getJSONObject(String key) {
        JSONObject value = new JSONObject();
        try {
            if (!mObject.isNull(key))
                value = mObject.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Always returns true, even when put throws and nothing is stored.
     */
    public boolean setLong(String key, long value) {
        try {
            mObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public boolean setBoolean(String key, boolean value) {
        try {
            mObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    public void setString(String key, String value) {
        try {
            mObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setJSONObject(String key, JSONObject value) {
        try {
            mObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setJSONArray(String key, JSONArray value) {
        try {
            mObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the current object compactly; the result can be fed back to setJSON.
     */
    public String getJSON() {
        return mObject.toString();
    }
}
