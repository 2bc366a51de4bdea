/*
 * Models one disaster report read from JSON: a location given as latitude, longitude and radius r,
 * a numeric calamity code, an address, a description and a create value.
 */
package com.elrivio.rainbirdgeo.model;

import com.elrivio.ckpushapi.core.AppBaseItem;

import org.json.JSONObject;

public class CKDisaster extends AppBaseItem {
	public String id = "";                //!재난정보 시퀀스
	public String userId = "";          //!유저id
	public String address = "";         //!주소
	public long calamity = 0;    //!재난유형코드
	public double lat = 0;            //!위도
	public double lon = 0;            //!경도
	public double r = 0;                   //!반경
	public String desc = "";            //!재난정보 설명
	public long create = 0;            //!생성일시
	public boolean bigFlag = false;         //!큰 재난 여부
	public String groupName = "";       //!그룹명
	public double cenLat = 0;             //!가운데위치 위도
	public double cenLon = 0;             //!가운데위치 경도

	public CKDisaster() {
	}

	/**
	 * The JSON constructor fills id through create only. bigFlag, groupName, cenLat and cenLon are
	 * not read and keep their initial false, empty string and 0 unless assigned directly.
	 */
	public CKDisaster(JSONObject mJSONObj) {
		super(mJSONObj);

		id = getString("id");
		userId = getString("userId");
		address = getString("address");
		calamity = getLong("calamity");
		lat = getDouble("lat");
		lon = getDouble("lon");
		r = getDouble("r");
		desc =  getString("desc");
		create =  getLong("create");

	}

	/**
	 * Lists every field, including those the JSON constructor leaves at their defaults.
	 */
	@Override
	public String toString() {
		return "CKDisaster{" +
				"id='" + id + '\'' +
				", userId='" + userId + '\'' +
				", address='" + address + '\'' +
				", calamity=" + calamity +
				", lat=" + lat +
				", lon=" + lon +
				", r=" + r +
				", desc='" + desc + '\'' +
				", create=" + create +
				", bigFlag=" + bigFlag +
				", groupName='" + groupName + '\'' +
				", cenLat=" + cenLat +
				", cenLon=" + cenLon +
				'}';
	}
}
