/*
 * Wraps a server status code and message. parseMessage reads a reply's "code" and builds a Message
 * for codes 0 and 1. For code 101 it shows a non-cancelable upgrade dialog, which on confirm
 * starts UpdateVersionUtil.updateVersion if external storage is mounted, or shows a toast if not.
 * For 101, any other code, or a JSON error, it returns null, so callers must handle null.
 */
package com.zalmenia.kuaihaowei.entity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.util.UpdateVersionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返回简单信息
 * 
 * 
 */
public class Message {
	/** 状态码 */
	private int code;
	/** 状态信息 */
	private String message;

	/**
	 * 获取状态码
	 * 
	 * @return 状态码
	 */
	public int getCode() {
		return code;
	}

	/**
	 * 设置状态码
	 * 
	 * @param code
	 *            状态码
	 */
	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * 获取状态信息
	 * 
	 * @return 状态信息
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 设置状态信息
	 * 
	 * @param message
	 *            状态信息
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 返回简单信息
	 * 
	 * @param code
	 *            状态码
	 * 
	 * @param message
	 *            状态信息
	 */
	public Message(int code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	/**
	 * 解析JSON字符串，获取返回简单信息
	 * 
	 * @param jsonStr
	 *            JSON字符串
	 * @return 返回简单信息
	 */
	public static Message parseMessage(String jsonStr, final Context context) {
		Message result = null;

		try {
			JSONObject object = new JSONObject(jsonStr);

			// Codes other than 0, 1 and 101 match no case and leave result null.
			switch (object.getInt("code")) {
			case 0:
				result = new Message(object.getInt("code"),
						object.getString("message"));
				break;
			case 1:
				result = new Message(object.getInt("code"),
						object.getString("message"));
				break;

			// The nested "result" text must hold a "url"; if the url is empty, no dialog is shown
			// and null is returned.
			case 101:
				String resultStr = object.getString("result");
				JSONObject obj = new JSONObject(resultStr);
				final String url = obj.getString("url");
				if (!TextUtils.isEmpty(url)) {
					// setCancelable(false) keeps back presses and outside taps from closing the
					// dialog, so the confirm button is the only way out. The dialog is shown on
					// the given context.
					new AlertDialog.Builder(context).setMessage("客户端版本太低，升级之后才能继续使用")
							.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String sdStatus = Environment
											.getExternalStorageState();
									// The download only starts when the storage state equals
									// MEDIA_MOUNTED; otherwise the user sees a toast and the
									// dialog closes.
									if (sdStatus
											.equals(Environment.MEDIA_MOUNTED)) {
										dialog.dismiss();
										new UpdateVersionUtil().updateVersion(url,context);
									} else {
										Toast.makeText(context, "sd卡不可用",
												Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}

								}
							}).setCancelable(false).create().show();
				}
				break;
			}
		} catch (JSONException e) {
			// A parse failure is only printed; the method then returns null.
			e.printStackTrace();
		}

		return result;
	}

}
