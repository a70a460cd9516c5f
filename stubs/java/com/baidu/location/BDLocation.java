// Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient reports it, a network
// fix (type 161) or a failed one (type 62, no coordinates or address).
package com.baidu.location;

public class BDLocation {
	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String street;

	BDLocation(int locType, double latitude, double longitude, String city, String street) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.street = street;
	}

	public int getLocType() {
		return locType;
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
