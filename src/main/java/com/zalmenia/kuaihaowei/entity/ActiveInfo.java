/*
 * Holds one activity's integer type and name, and builds a list of them from a JSON array string
 * through parseActiveInfos, keeping the array's element order.
 */
package com.zalmenia.kuaihaowei.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动
 * 
 * 
 */
public class ActiveInfo {
	/** 活动类型 */
	private int type;

	/** 活动名称 */
	private String activeName;

	/**
	 * 构造函数
	 * 
	 * @param type
	 *            活动类型
	 * @param activeName
	 *            活动名称
	 */
	public ActiveInfo(int type, String activeName) {
		super();
		this.type = type;
		this.activeName = activeName;
	}

	@Override
	public String toString() {
		return "ActiveInfo [type=" + type + ", activeName=" + activeName + "]";
	}

	/**
	 * 获取活动类型
	 * 
	 * @return 活动类型
	 */
	public int getType() {
		return type;
	}

	/**
	 * 设置活动类型
	 * 
	 * @param type
	 *            活动类型
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 获取活动名称
	 * 
	 * @return 活动名称
	 */
	public String getActiveName() {
		return activeName;
	}

	/**
	 * 设置活动名称
	 * 
	 * @param activeName
	 *            活动名称
	 */
	public void setActiveName(String activeName) {
		this.activeName = activeName;
	}

	/**
	 * 解析JSON字符串，获取活动实例
	 * 
	 * @param jsonStr
	 *            JSON字符串
	 * @return 活动实例
	 */
	public static List<ActiveInfo> parseActiveInfos(String jsonStr) {
		List<ActiveInfo> result = null;
		try {
			// The list is created before parsing starts, so unparsable text gives an empty list
			// rather than null. An element that fails ends the loop, and the entries read before
			// it are kept.
			result = new ArrayList<ActiveInfo>();
			JSONArray jsonArray = new JSONArray(jsonStr);
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Each element must carry "type" as an int (or text that can be coerced to
					// one) and "activename" as a string. If either key is missing, a JSONException
					// ends parsing at that element.
					result.add(new ActiveInfo(jsonObject.getInt("type"),
							jsonObject.getString("activename")));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
