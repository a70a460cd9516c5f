package com.zalmenia.kuaihaowei.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类
 */
public class JsonUtil {

	/**
	 * 把JSON对象的每个键值转成字符串放入Map，嵌套的对象或数组保留为其JSON文本
	 * 
	 * @param jsonObject
	 *            JSON对象
	 * @return 键值Map，jsonObject为null时为空Map
	 */
	public static Map<String, String> jsonCastMap(JSONObject jsonObject) {
		Map<String, String> map = new HashMap<String, String>();
		if (jsonObject == null) {
			return map;
		}
		try {
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, jsonObject.getString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}
