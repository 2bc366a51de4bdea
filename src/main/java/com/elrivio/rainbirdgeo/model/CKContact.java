/*
 * Holds one contact entry, made of an id, a phone number and a name, filled from a JSON object
 * through the base item's getters.
 */
package com.elrivio.rainbirdgeo.model;

import com.elrivio.ckpushapi.core.AppBaseItem;

import org.json.JSONObject;

public class CKContact extends AppBaseItem {
	public Long id;                                 //!연락처 시퀀스
	public String phoneNumber;                      //!휴대폰번호
	public String name;                             //!이름

	public CKContact() {
	}

	public CKContact(JSONObject mJSONObj) {
		super(mJSONObj);

		// id is a boxed Long, unlike the primitive ids of the other models.
		id = getLong("id");
		phoneNumber = getString("phoneNumber");
		name = getString("name");
	}

	@Override
	public String toString() {
		return "CKContact{" +
				"id=" + id +
				", phoneNumber='" + phoneNumber + '\'' +
				", name='" + name + '\'' +
				'}';
	}
}
