package com.zalmenia.kuaihaowei.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址
 */
public class AddressInfo implements Serializable {
	/** 地址id */
	private String addressid;
	/** 收货人 */
	private String name;
	/** 电话 */
	private String phone;
	/** 地址 */
	private String address;

	public String getAddressid() {
		return addressid;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		return "AddressInfo [addressid=" + addressid + ", name=" + name
				+ ", phone=" + phone + ", address=" + address + "]";
	}

	/**
	 * 解析一条地址
	 * 
	 * @param jsonStr
	 *            地址的JSON字符串
	 * @return 地址，没有地址（""、"{}"、"null"）或解析失败时为null
	 */
	public static AddressInfo parseAddressInfo(String jsonStr) {
		if (jsonStr == null) {
			return null;
		}
		String str = jsonStr.trim();
		if (str.length() == 0 || "{}".equals(str) || "null".equals(str)
				|| "[]".equals(str)) {
			return null;
		}
		AddressInfo addressInfo = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			addressInfo = new AddressInfo();
			addressInfo.addressid = jsonObject.getString("addressid");
			addressInfo.name = jsonObject.getString("name");
			addressInfo.phone = jsonObject.getString("phone");
			addressInfo.address = jsonObject.getString("address");
		} catch (JSONException e) {
			e.printStackTrace();
			addressInfo = null;
		}
		return addressInfo;
	}
}
