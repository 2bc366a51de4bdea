package com.elrivio.rainbirdgeo.model;

import io.realm.RealmObject;

/**
 * A place chosen in the address search, stored in Realm with how often it was chosen.
 */
public class RealmPlace extends RealmObject {
	private String name;          //!지명
	private String address;       //!주소
	private double lat;           //!위도
	private double lon;           //!경도
	private int count;            //!선택 횟수

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}
}
