/*
 * Holds UI objects as JSON, keyed by a caller-chosen string, and tags each one with a _tag field
 * so it can also be looked up by tag. setUIObject writes the tag into the caller's own object
 * before storing it, and a repeated key replaces the earlier entry. clear swaps in an empty
 * JSONObject, and the constructor calls it so the store is never null.
 */
package com.elrivio.ckpushapi.ext;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppMain;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// manager ui object
public class RasUIObjectManager {
    String TAG = "RasUIObjectManager";
    AppLog Log = AppLog.getInstance();
    AppMain mMain = AppMain.getInstance();

    JSONObject ui_objects; // 화면에 출력되는 outstanding된 object들

    public RasUIObjectManager()
    {
        clear();
    }

    public void setUIObject(String key, JSONObject ui, String tag) throws JSONException
    {
        ui.put("_tag", tag);
        ui_objects.put(key, ui);

        Log.v(TAG, "tag="+tag+", object="+ui.toString());
    }

    public void setUIObject(String key, JSONObject ui) throws JSONException
    {
        setUIObject(key, ui, "");
    }

    public JSONObject getUIObject(String key) throws JSONException
{
    // JSONObject.get throws JSONException for an absent key instead of returning null.
    return (JSONObject)ui_objects.get(key);
}

    public JSONObject findUIObjectByTag(String tag) throws JSONException
    {
        Iterator<String> i = ui_objects.keys();
        JSONObject j;

        while(i.hasNext())
        {
            String k = i.next();
            j = ui_objects.getJSONObject(k);
            // Returns the first match in key iteration order, or null when none matches; an entry
            // without _tag makes getString throw.
            if(j.getString("_tag").equals(tag)) {
                return j;
            }
        }
        return null;
    }

    public void clear() {
        ui_objects = new JSONObject();
    }
}
