package com.zalmenia.kuaihaowei.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用备注
 */
public class RemarkInfo {
	/** 备注内容 */
	private String name;

	public String getName() {
		return name;
	}

	/**
	 * 解析常用备注列表
	 * 
	 * @param jsonStr
	 *            整个返回的JSON字符串
	 * @return 备注列表，外层或result解析失败时为null
	 */
	public static List<RemarkInfo> parseRemarkInfo(String jsonStr) {
		List<RemarkInfo> remarkList = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String re = jsonObject.getString("result");
			JSONArray jsonArray = new JSONArray(re);
			remarkList = new ArrayList<RemarkInfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				RemarkInfo remark = new RemarkInfo();
				remark.name = obj.getString("name");
				remarkList.add(remark);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return remarkList;
	}
}
