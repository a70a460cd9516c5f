// Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient reports it, always a
// network fix (type 161); a missing fix is reported as null instead.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String street;

	BDLocation(double latitude, double longitude, String city, String street) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.street = street;
	}

	public int getLocType() {
		return 161;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 城市，未知时为null */
	public String getCity() {
		return city;
	}

	/** 街道，未知时为null */
	public String getStreet() {
		return street;
	}
}
