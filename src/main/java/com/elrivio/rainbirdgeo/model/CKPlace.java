/*
 * Models a named place with an address and a latitude and longitude pair. It is filled from JSON,
 * or left at empty strings and 0 by the no-argument constructor.
 */
package com.elrivio.rainbirdgeo.model;

import com.elrivio.ckpushapi.core.AppBaseItem;

import org.json.JSONObject;

public class CKPlace extends AppBaseItem {
	public String name = "";          //!지명
	public String address = "";          //!주소
	public double lat = 0;                //!위도
	public double lon = 0;                //!경도

	public CKPlace() {
	}

	public CKPlace(JSONObject mJSONObj) {
		super(mJSONObj);

		name = getString("name");
		address = getString("address");
		lat = getDouble("lat");
		lon = getDouble("lon");
	}

	@Override
	public String toString() {
		return "CKPlace{" +
				"name='" + name + '\'' +
				", address='" + address + '\'' +
				", lat=" + lat +
				", lon=" + lon +
				'}';
	}
}
