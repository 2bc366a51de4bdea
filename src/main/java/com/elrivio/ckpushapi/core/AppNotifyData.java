/*
 * Wraps one JSONObject as a typed key-value notification payload whose "type" key is set by the
 * constructors or by setType. Setters put values under a name and getters read them back, and
 * every JSONException is printed and swallowed, so calls never throw for missing or wrong-typed
 * keys. Instead the getters return a fallback: "" for strings, 0 for numbers, false for booleans
 * and null for arrays and objects. save and load move the whole payload to and from its JSON text.
 */
package com.elrivio.ckpushapi.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class AppNotifyData {

	JSONObject mData;

	public AppNotifyData(String type) {
		mData = new JSONObject();
		setType(type);
	}

	/**
	 * The given object is held as is, not copied, so later setParam calls change the caller's
	 * object too, and the caller's changes show up here.
	 */
	public AppNotifyData(JSONObject data) {
		mData = data;
	}

	public AppNotifyData(String type, JSONObject data) {
		mData = data;
		setType(type);
	}

	public void setType(String val) {
		try {
			mData.put("type", val);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public JSONObject getObject() {
		return mData;
	}

	public String getJSON() {
		return mData.toString();
	}

	/**
	 * A missing "type" key makes getString throw; the exception is caught and "" is returned.
	 */
	public String getType() {
		String val = "";
		try {
			val = mData.getString("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return val;
	}

	public void setParam(String name, String val) {
		try {
			mData.put(name, val);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setParam(String name, long val) {
		try {
			mData.put(name, val);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setParam(String name, float val) {
		try {
			mData.put(name, val);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setParam(String name, double val) {
		try {
			mData.put(name, val);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setParam(String name, boolean val) {
		try {
			mData.put(name, val);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setParam(String name, JSONArray array) {
		try {
			mData.put(name, array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setParam(String name, JSONObject object) {
		try {
			mData.put(name, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getString(String name) {
		String val = "";
		
		// isNull is true both for an absent key and for an explicit JSON null, so both give ""
		// without reaching getString.
		if(mData.isNull(name)){
			return ("");
		}
		
		try {
			val = mData.getString(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return val;
	}
	
	/**
	 * Because getString already maps absent and null to "", a stored empty string also yields def;
	 * for example, with {"a":""}, getString("a", "x") returns "x".
	 */
	public String getString(String name, String def) {
		String val = getString(name);
		
		if(val.equals("")){
			return def;
		}

		return val;
	}

	public long getLong(String name) {
		long val = 0;
		
		if(mData.isNull(name)){
			return(0);
		}
		
		try {
			val = mData.getLong(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return val;
	}

	/**
	 * Returns a double read through getDouble, whichever numeric setParam overload stored the
	 * value.
	 */
	public double getFloat(String name) {
		double val = 0;
		
		if(mData.isNull(name)){
			return(0);
		}
		
		try {
			val = mData.getDouble(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return val;
	}

	public Boolean getBoolean(String name) {
		Boolean val = false;
		
		if(mData.isNull(name)){
			return(false);
		}
		
		try {
			val = mData.getBoolean(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return val;
	}

	public JSONArray getJSONArray(String name) {
		JSONArray array = null;
		
		if(mData.isNull(name)){
			return(null);
		}

		try {
			array = mData.getJSONArray(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return array;
	}

	public JSONObject getJSONObject(String name) {
		JSONObject object = null;
		
		if(mData.isNull(name)){
			return(null);
		}

		try {
			object = mData.getJSONObject(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return object;
	}

	public String save() {
		return (getJSON());
	}

	/**
	 * If the text does not parse, the constructor throws before the assignment, so the previous
	 * mData stays in place.
	 */
	public void load(String data) {
		try {
			mData = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "AppNotifyData [mData=" + mData + "]";
	}

}
