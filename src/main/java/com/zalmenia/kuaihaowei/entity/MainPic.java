package com.zalmenia.kuaihaowei.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮播图片：图片地址及点击后打开的网页地址
 */
public class MainPic {
	/** 图片地址 */
	private String url;
	/** 点击跳转的地址，为空时不跳转 */
	private String go_to;

	public String getUrl() {
		return url;
	}
	public String getGo_to() {
		return go_to;
	}

	/**
	 * 解析轮播图片列表
	 * 
	 * @param jsonStr
	 *            整个返回的JSON字符串
	 * @return 图片列表，解析失败时返回失败前已解析的部分
	 */
	public static List<MainPic> Parse(String jsonStr) {
		List<MainPic> picList = new ArrayList<MainPic>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String re = jsonObject.getString("result");
			JSONArray jsonArray = new JSONArray(re);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				MainPic pic = new MainPic();
				pic.url = obj.getString("url");
				pic.go_to = obj.optString("go_to");
				picList.add(pic);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return picList;
	}
}
