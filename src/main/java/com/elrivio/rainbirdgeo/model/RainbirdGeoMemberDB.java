/*
 * Wraps the signed-in member's JSON and keeps member data, preferences, a device UUID and a GCM
 * registration id in the app's key-value registry through DBHelper. The JSON constructor takes a
 * server response and drops its status fields; upsertDB stores the member under _member_ and
 * getUserInformation reads it back. Preferences live in a cached item that selectPreferences
 * reloads from _preferences_ and that the upsert methods write out, so setLogout changes the cache
 * and then persists it.
 */
package com.elrivio.rainbirdgeo.model;

import com.elrivio.ckpushapi.common.AppLog;
import com.elrivio.ckpushapi.core.AppBaseItem;
import com.elrivio.ckpushapi.core.AppMain;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class RainbirdGeoMemberDB extends AppBaseItem {
	String TAG = "RainbirdGeoMemberDB";
	AppLog Log = AppLog.getInstance();
	AppMain mMain = AppMain.getInstance();

	String mCaller = "";
	/**
	 * Cached preferences, empty until selectPreferences or upsertPreferences(pref) fills or
	 * replaces it.
	 */
	AppBaseItem preferences = new AppBaseItem();

	public RainbirdGeoMemberDB(String _caller) {
		mCaller = _caller;
	}

	public RainbirdGeoMemberDB(JSONObject _json) {
		super(_json);
		
		// Drop the server status fields from the member object.
		JSONObject json = getObject();
		json.remove("ckError");
		json.remove("ckMessage");

		Log.d(TAG, "From Server::MemberDB()");
	}

	public void setStringField(String field, String value) {
		setString(field, value);
	}

	public String getAccessToken() {
		return getString("accessToken");
	}

	public String getUserId(){
		return getString("id");
	}

	public String getRole(){
		return getString("role");
	}

	public void upsertDB() {
		mMain.gv.DBHelper.upsert_registry_safe("_member_", getJSON());

		Log.d(TAG, "upsertDB::MemberDB()");
	}
	/**
	 * Reads the stored member from the registry, not this object's JSON. Any failure, including
	 * invalid stored text, is logged and an empty object is returned.
	 */
	public JSONObject getUserInformation() {
		JSONObject user = new JSONObject();
		try {
			String store = mMain.gv.DBHelper.select_registry_safe("_member_");
			user = new JSONObject(store);
		} catch(Exception e) {
			Log.e(TAG, "유저 정보 READ ERROR");
		}

		return user;
	}
	public boolean isSignup()
	{
		return getBoolean("emailConfirmed");
	}

	public JSONArray getTarget() {
		return getJSONArray("target");
	}

	public JSONObject getNoti() {
		return getJSONObject("noti");
	}
	public void setNoti(JSONObject noti) {
		setJSONObject("noti", noti);
	}
	
	public void upsertPreferences(AppBaseItem pref) {
		mMain.gv.DBHelper.upsert_registry_safe("_preferences_", pref.getJSON());
		// The passed item becomes the cache, so later edits to it are written by the next
		// no-argument upsertPreferences call.
		preferences = pref;

		Log.v(TAG, "upsertPreferences:preferences stored");
	}

	public void upsertPreferences() {
		mMain.gv.DBHelper.upsert_registry_safe("_preferences_", preferences.getJSON());
	}

	public AppBaseItem selectPreferences() {
		String store = mMain.gv.DBHelper.select_registry_safe("_preferences_");
		// The cache object is refilled in place, so references obtained earlier from
		// getPreferences see the loaded values.
		preferences.setJSON(store);

		Log.v(TAG, "selectPreferences:preferences loaded");

		return preferences;
	}

	public AppBaseItem getPreferences() {
		return preferences;
	}

	public void setLogout() {
		// Clears the auto-login flag and the stored password in the cache, then writes the cache
		// back at once.
		preferences.setString("auto_login", "N");
		preferences.setString("user_password", "");
		upsertPreferences();
	}

	public String getUUID() {
		String uuid = mMain.gv.DBHelper.select_registry_safe("_ras_uuid_");
		// An empty lookup result means no id exists yet. A random UUID is then created and stored,
		// so later calls return the same value.
		if(uuid.equals("")) {
			uuid = UUID.randomUUID().toString();
			mMain.gv.DBHelper.upsert_registry_safe("_ras_uuid_", uuid);
		}
		return uuid;
	}

	public void upsertGCMRid(String rid) {
		mMain.gv.DBHelper.upsert_registry_safe("_ras_gcm_rid_", rid);
	}

	public String getGCMRid() {
		return mMain.gv.DBHelper.select_registry_safe("_ras_gcm_rid_");
	}

	@Override
	public String toString() {
		return "UMSMemberDB [" + getJSON() + "]";
	}

}
