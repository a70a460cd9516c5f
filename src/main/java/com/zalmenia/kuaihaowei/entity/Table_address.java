package com.zalmenia.kuaihaowei.entity;

/**
 * 历史定位地址表，由DbUtils按字段存取，最多保留六条
 */
public class Table_address {
	/** 自增主键 */
	private int id;
	/** 纬度 */
	private String latitude;
	/** 经度 */
	private String longitude;
	/** 地址 */
	private String address;

	public Table_address() {
	}

	public Table_address(String latitude, String longitude, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	public String getLatitude() {
		return latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getAddress() {
		return address;
	}
}
