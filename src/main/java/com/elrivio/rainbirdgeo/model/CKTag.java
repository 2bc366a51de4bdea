/*
 * Holds one tag, its number and its name, read from JSON; CKDocument builds one per element of its
 * tags array.
 */
package com.elrivio.rainbirdgeo.model;

import com.elrivio.ckpushapi.core.AppBaseItem;

import org.json.JSONObject;

public class CKTag extends AppBaseItem {
	public long tag_srl = 0;                //!태그 일련번호
	public String tag_name = "";                //!태그명

	public CKTag() {
	}

	public CKTag(JSONObject mJSONObj) {
		super(mJSONObj);

		tag_name = getString("tag_name");
		tag_srl = getLong("tag_srl");
	}

	@Override
	public String toString() {
		return "CKTag{" +
				"tag_srl=" + tag_srl +
				", tag_name='" + tag_name + '\'' +
				'}';
	}
}
