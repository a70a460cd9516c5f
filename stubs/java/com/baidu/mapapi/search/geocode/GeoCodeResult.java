// Stand-in for the Baidu map SDK's GeoCodeResult: the point of a geocoded address (error not
// NO_ERROR: no point).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
	private LatLng location;
	private String address;

	GeoCodeResult(ERRORNO error) {
		this.error = error;
	}

	GeoCodeResult(LatLng location, String address) {
		this.location = location;
		this.address = address;
	}

	public LatLng getLocation() {
		return location;
	}

	/** 检索的地址 */
	public String getAddress() {
		return address;
	}
}
