/*
 * Builds the data needed to place an order with one merchant from a server reply. It reads the
 * invoice flag, the total amount, the default address, the activities, and the payment and
 * shipping options. It then reads either delivery time slots or three days of selectable dates.
 * parseBussinessInfo unwraps the reply's "result" string and fills the fields in a fixed order.
 * toList turns a JSON object's key iterator into a list, which is sorted so that each id/name
 * option list comes out in key order. serviceType decides whether sendTimeList or dateList is
 * filled; the other stays null.
 */
package com.zalmenia.kuaihaowei.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 准备进行下单的商家信息
 * 
 * 
 */
public class BussinessInfo {

	/** 是否可以提供发票，1，是，0，否 */
	private int hasPiao;

	/** 订单总金额 */
	private String orderamount;

	/** 默认的接收地址 */
	private AddressInfo defaultAddress;

	/** 活动列表 */
	private List<Map<String, String>> activeList;

	/** 支付方式 */
	private List<Map<String, String>> payStyleList;

	/** 送货方式 */
	private List<Map<String, String>> shipStyleList;

	/** 送货时间 */
	private List<Map<String, String>> sendTimeList;

	/** 可选择的日期及时间 */
	private List<Map<String, Object>> dateList;

	/**
	 * 获取可选择的日期及时间
	 * 
	 * @return 可选择的日期及时间
	 */
	public List<Map<String, Object>> getDateList() {
		// Each entry is a map with "date" (String) and "time" (a List of maps with "addtime" and
		// "showtime"). Index 0 is today, 1 the second day and 2 the third. The list is only set
		// when parseBussinessInfo was called with a serviceType other than 1.
		return dateList;
	}

	/**
	 * 设置可选择的日期及时间
	 * 
	 * @param dateList
	 *            可选择的日期及时间
	 */
	public void setDateList(List<Map<String, Object>> dateList) {
		this.dateList = dateList;
	}

	/**
	 * 获取是否可以提供发票标记
	 * 
	 * @return 是否可以提供发票标记，1，是，0，否
	 */
	public int getHasPiao() {
		return hasPiao;
	}

	/**
	 * 设置是否可以提供发票标记
	 * 
	 * @param hasPiao
	 *            标记，1，是，0，否
	 */
	public void setHasPiao(int hasPiao) {
		this.hasPiao = hasPiao;
	}

	/**
	 * 获取当前订单总金额
	 * 
	 * @return 订单总金额
	 */
	public String getOrderamount() {
		return orderamount;
	}

	/**
	 * 设置订单总金额
	 * 
	 * @param orderamount
	 *            订单总金额
	 */
	public void setOrderamount(String orderamount) {
		this.orderamount = orderamount;
	}

	/**
	 * 获取默认地址
	 * 
	 * @return 默认地址
	 */
	public AddressInfo getDefaultAddress() {
		return defaultAddress;
	}

	/**
	 * 设置默认地址
	 * 
	 * @param defaultAddress
	 *            默认地址
	 */
	public void setDefaultAddress(AddressInfo defaultAddress) {
		this.defaultAddress = defaultAddress;
	}

	/**
	 * 获取活动列表
	 * 
	 * @return 活动列表
	 */
	public List<Map<String, String>> getActiveList() {
		// Each map holds "type" and "price", both as strings; price is the JSON integer turned
		// into text.
		return activeList;
	}

	/**
	 * 设置活动列表
	 * 
	 * @param activeList
	 *            活动列表
	 */
	public void setActiveList(List<Map<String, String>> activeList) {
		this.activeList = activeList;
	}

	/**
	 * 获取支付方式
	 * 
	 * @return 支付方式
	 */
	public List<Map<String, String>> getPayStyleList() {
		// Each map holds "id" (the JSON key) and "name" (its value), ordered by sorting the ids as
		// strings.
		return payStyleList;
	}

	/**
	 * 设置支付方式
	 * 
	 * @param payStyleList
	 *            支付方式
	 */
	public void setPayStyleList(List<Map<String, String>> payStyleList) {
		this.payStyleList = payStyleList;
	}

	/**
	 * 获取送货时间
	 * 
	 * @return 送货时间
	 */
	public List<Map<String, String>> getSendTimeList() {
		// Only set when parseBussinessInfo was called with serviceType 1; the maps use the same
		// "id"/"name" shape as the payment list.
		return sendTimeList;
	}

	/**
	 * 设置送货时间
	 * 
	 * @param sendTimeList
	 *            送货时间
	 */
	public void setSendTimeList(List<Map<String, String>> sendTimeList) {
		this.sendTimeList = sendTimeList;
	}

	/**
	 * 获取送货方式
	 * 
	 * @return 送货方式
	 */
	public List<Map<String, String>> getShipStyleList() {
		return shipStyleList;
	}

	/**
	 * 设置送货方式
	 * 
	 * @param shipStyleList
	 *            送货方式
	 */
	public void setShipStyleList(List<Map<String, String>> shipStyleList) {
		this.shipStyleList = shipStyleList;
	}

	@Override
	public String toString() {
		return "BussinessInfo [hasPiao=" + hasPiao + ", orderamount="
				+ orderamount + ", defaultAddress=" + defaultAddress
				+ ", activeList=" + activeList + ", payStyleList="
				+ payStyleList + ", shipStyleList=" + shipStyleList
				+ ", sendTimeList=" + sendTimeList + ", dateList=" + dateList
				+ "]";
	}

	/**
	 * 解析JSON字符串，获取准备进行下单的商家信息
	 * 
	 * @param jsonStr
	 *            JSON字符串
	 * 
	 * @param serviceType
	 *            服务类型，为1时解析送货时间，否则解析三天的可选日期
	 * @return 准备进行下单的商家信息
	 */
	public static BussinessInfo parseBussinessInfo(String jsonStr,
			int serviceType) {
		// Stays null if the outer reply or its "result" text cannot be parsed, because the object
		// is only created after both succeed.
		BussinessInfo result = null;

		try {
			// 返回信息
			String resultStr = new JSONObject(jsonStr).getString("result");
			// 返回信息转成对象
			JSONObject jsonObject = new JSONObject(resultStr);
			// 对象赋值
			result = new BussinessInfo();

			// "haspiao" must be an int. "orderamount" is kept as the server's text, so no number
			// formatting is applied here.
			result.setHasPiao(jsonObject.getInt("haspiao"));
			result.setOrderamount(jsonObject.getString("orderamount"));
			// "defaultaddress" is itself JSON text, which is handed whole to AddressInfo's parser.
			result.setDefaultAddress(AddressInfo.parseAddressInfo(jsonObject
					.getString("defaultaddress")));
			/********************************************************************************************************************************************/
			// activeList

			JSONArray jsonArray = new JSONArray(jsonObject
					.getString("activelist"));
			List<Map<String, String>> activeList = new ArrayList<Map<String, String>>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("type", obj.getString("type"));
					// getInt coerces the price to an int and + "" turns it into text, for example
					// 12 becomes "12". A fractional price such as 12.5 is cut to "12" by the int
					// coercion.
					map.put("price", obj.getInt("price") + "");
					activeList.add(map);
				}
			}

			result.setActiveList(activeList);
			/********************************************************************************************************************************************/
			// payStyle

			JSONObject payStyleJsonObject = new JSONObject(jsonObject
					.getString("paystyle"));
			// Sorting gives a stable order by string comparison, not numeric value. For example,
			// keys "2", "10", "1" come out as "1", "10", "2".
			List<String> keys = toList(payStyleJsonObject.keys());
			Collections.sort(keys);

			List<Map<String, String>> payStyleList = new ArrayList<Map<String, String>>();

			for (int i = 0; i < keys.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				String keyStr = keys.get(i);
				map.put("id", keyStr);
				map.put("name", payStyleJsonObject.getString(keyStr));
				payStyleList.add(map);
			}

			result.setPayStyleList(payStyleList);

			/********************************************************************************************************************************************/
			// shipStyle

			JSONObject shipStyleJsonObject = new JSONObject(jsonObject
					.getString("shipstyle"));
			// The key list is rebuilt from the shipping object, reusing the same variable after
			// the payment list is done.
			keys = toList(shipStyleJsonObject.keys());
			Collections.sort(keys);

			List<Map<String, String>> shipStyleList = new ArrayList<Map<String, String>>();

			for (int i = 0; i < keys.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				String keyStr = keys.get(i);
				map.put("id", keyStr);
				map.put("name", shipStyleJsonObject.getString(keyStr));
				shipStyleList.add(map);
			}

			result.setShipStyleList(shipStyleList);

			// serviceType 1 reads the "sendtime" object as id/name pairs. Any other value reads
			// the three dated blocks instead, and sendtime is ignored.
			if (serviceType == 1) {
				// sendTimeList

				JSONObject sendTimeJsonObject = new JSONObject(jsonObject
						.getString("sendtime"));
				keys = toList(sendTimeJsonObject.keys());
				Collections.sort(keys);

				List<Map<String, String>> sendTimeList = new ArrayList<Map<String, String>>();

				for (int i = 0; i < keys.size(); i++) {
					Map<String, String> map = new HashMap<String, String>();
					String keyStr = keys.get(i);
					map.put("id", keyStr);
					map.put("name", sendTimeJsonObject.getString(keyStr));
					sendTimeList.add(map);
				}

				result.setSendTimeList(sendTimeList);
			} else {
				// today, secondday, thirdday
				List<Map<String, Object>> dateList = new ArrayList<Map<String, Object>>();

				Map<String, Object> oneMap = new HashMap<String, Object>();

				// Each day block ("today", "secondday", "thirdday") is JSON text containing "date"
				// and a "time" array string. The same steps repeat for each of the three.
				String todayStr = jsonObject.getString("today");
				JSONObject todayJsonObject = new JSONObject(todayStr);

				oneMap.put("date", todayJsonObject.getString("date"));

				JSONArray oneJsonArray = new JSONArray(
						todayJsonObject.getString("time"));

				List<Map<String, String>> oneTimeList = new ArrayList<Map<String, String>>();

				// Each slot keeps "addtime" and "showtime" as strings in the array's order; an
				// empty array gives an empty time list for that day.
				for (int i = 0; i < oneJsonArray.length(); i++) {
					JSONObject obj = oneJsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("addtime", obj.getString("addtime"));
					map.put("showtime", obj.getString("showtime"));
					oneTimeList.add(map);
				}

				oneMap.put("time", oneTimeList);

				// Adding in the order today, second day, third day fixes the list index of each
				// day.
				dateList.add(oneMap);

				Map<String, Object> twoMap = new HashMap<String, Object>();

				String seconddayStr = jsonObject.getString("secondday");
				JSONObject seconddayJsonObject = new JSONObject(seconddayStr);

				twoMap.put("date", seconddayJsonObject.getString("date"));

				JSONArray twoJsonArray = new JSONArray(
						seconddayJsonObject.getString("time"));

				List<Map<String, String>> twoTimeList = new ArrayList<Map<String, String>>();

				for (int i = 0; i < twoJsonArray.length(); i++) {
					JSONObject obj = twoJsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("addtime", obj.getString("addtime"));
					map.put("showtime", obj.getString("showtime"));
					twoTimeList.add(map);
				}

				twoMap.put("time", twoTimeList);
				dateList.add(twoMap);

				Map<String, Object> threeMap = new HashMap<String, Object>();

				String thirddayStr = jsonObject.getString("thirdday");
				JSONObject thirddayJsonObject = new JSONObject(thirddayStr);

				threeMap.put("date", thirddayJsonObject.getString("date"));

				JSONArray threeJsonArray = new JSONArray(
						thirddayJsonObject.getString("time"));

				List<Map<String, String>> threeTimeList = new ArrayList<Map<String, String>>();

				for (int i = 0; i < threeJsonArray.length(); i++) {
					JSONObject obj = threeJsonArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("addtime", obj.getString("addtime"));
					map.put("showtime", obj.getString("showtime"));
					threeTimeList.add(map);
				}

				threeMap.put("time", threeTimeList);

				dateList.add(threeMap);
				// dateList is only set after all three days parse. If any day block fails,
				// dateList stays null while the fields set earlier remain filled.
				result.setDateList(dateList);

			}
		} catch (JSONException e) {
			// The exception is only printed. The partly filled object is still returned, so any
			// field after the failing key may be null or 0.
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Copies a raw key iterator into a list so it can be sorted. Each key is cast to String, which
	 * holds for JSONObject keys.
	 */
	private static List<String> toList(Iterator keys) {
		List<String> result = new ArrayList<String>();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			result.add(key);
		}
		return result;
	}

}
