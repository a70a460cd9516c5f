package com.zalmenia.kuaihaowei.util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回结果：code、message 和 result（result 保留为 JSON 文本）
 */
public class ResultInfo {
	/** 返回码，"0"为成功 */
	private String code;
	/** 提示信息 */
	private String message;
	/** 返回数据的JSON文本 */
	private String result;

	public ResultInfo(String code, String message, String result) {
		this.code = code;
		this.message = message;
		this.result = result;
	}

	/**
	 * 从返回的JSON对象构造，code 按字符串读取（0 读为 "0"），没有 result 时 result 为 null
	 */
	public ResultInfo(JSONObject jsonObject) throws JSONException {
		this.code = jsonObject.getString("code");
		this.message = jsonObject.optString("message");
		this.result = jsonObject.has("result") ? jsonObject.getString("result") : null;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getResult() {
		return result;
	}

	/**
	 * 转成 Bundle，键为 "code"、"message"、"result"，值都是字符串
	 */
	public Bundle getBundle(ResultInfo resultInfo) {
		Bundle bundle = new Bundle();
		bundle.putString("code", resultInfo.getCode());
		bundle.putString("message", resultInfo.getMessage());
		bundle.putString("result", resultInfo.getResult());
		return bundle;
	}
}
