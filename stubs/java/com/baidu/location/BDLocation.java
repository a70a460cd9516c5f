// Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient reports it. The
// stand-in only makes network fixes (location type 161); the SDK's 167 (server error) and the other
// failure types never occur, a missing fix is reported as null instead.
package com.baidu.location;

public class BDLocation {
	/** 网络定位结果 */
	static final int TYPE_NETWORK_LOCATION = 161;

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
		return TYPE_NETWORK_LOCATION;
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
