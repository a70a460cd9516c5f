/*
 * Shared online-payment steps for the checkout, order list and order detail screens. continuePay
 * posts the saved uid and an order id to the continue-pay endpoint and passes a successful
 * response to pay. pay reads the "result" JSON string and branches on its pay type. Type 4 runs
 * Alipay on a worker thread, then shows a toast and runs done on the main thread. Type 5 starts
 * UnionPay, whose outcome reaches the calling activity's onActivityResult and is shown through
 * showUnionPayResult; done is not run in that case.
 */
package com.zalmenia.kuaihaowei.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalmenia.kuaihaowei.constant.UrlConstants;
import com.zalmenia.kuaihaowei.entity.Message;
import com.zalmenia.kuaihaowei.entity.PayResultInfo;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.lidroid.xutils.http.RequestParams;
import com.unionpay.UPPayAssistEx;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线支付（下单、订单列表、订单详情共用）
 */
class OnlinePay {

	/**
	 * 继续付款，支付宝支付后调用done
	 */
	static void continuePay(final Activity activity, String orderid, final Runnable done) {
		RequestParams params = new RequestParams();
		// The uid comes from the "user" preferences and is null when none is saved; it is sent as
		// it is.
		params.addBodyParameter("uid", activity.getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", null));
		params.addBodyParameter("orderid", orderid);
		new XutilsPost().doPost(activity, UrlConstants.CONTINUE_PAY, params, new XutilsPost.IOAuthCallBack() {
			@Override
			public void getIOAuthCallBack(String response) {
				Message msg = Message.parseMessage(response, activity);
				if (msg == null) {
					return;
				}
				if (msg.getCode() != 0) {
					toast(activity, msg.getMessage());
					return;
				}
				// cancel is false here, so an Alipay status of 6001 on a resumed payment shows
				// 支付失败, not 支付已取消.
				pay(activity, response, false, done);
			}
		});
	}

	/**
	 * 按支付方式支付：4，支付宝 5，银联（结果在onActivityResult中）；其他方式返回false
	 * 支付宝结果在主线程提示后调用done，cancel为true时6001提示支付已取消
	 */
	static boolean pay(final Activity activity, String response, final boolean cancel, final Runnable done) {
		String result;
		try {
			result = new JSONObject(response).getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
			// Returning true counts the response as handled, so PlaceOrderActivity does not take
			// its cash-on-delivery branch.
			return true;
		}
		// Any pay type other than 4 or 5 falls through to return false.
		switch (PayResultInfo.parseResultByNormal(result).getPaytype()) {
		case 4:
			final PayResultInfo info = PayResultInfo.parseResultByAlipay(result);
			final String orderInfo = "out_trade_no=\"" + info.getOrdersn() + "\"&subject=\"" + info.getSubject()
					+ "\"&total_fee=\"" + info.getOrderamount() + "\"&notify_url=\"" + info.getAlipay_return_url() + "\"";
			// 支付宝需在子线程中调用，返回 resultStatus={9000} 为支付成功
			new Thread() {
				@Override
				public void run() {
					// substringBetween gives null when the markers are absent, and null matches
					// neither status, so the toast says 支付失败. For example,
					// "resultStatus={9000};memo={}" yields "9000".
					final String status = StringUtils.substringBetween(new PayTask(activity).pay(orderInfo, true),
							"resultStatus={", "}");
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toast(activity, "9000".equals(status) ? "支付成功"
									: cancel && "6001".equals(status) ? "支付已取消" : "支付失败");
							done.run();
						}
					});
				}
			}.start();
			return true;
		case 5:
			// The pay serial number comes from the UnionPay-specific parse of the same result
			// string.
			UPPayAssistEx.startPay(activity, null, null, PayResultInfo.parseResultByUpmp(result).getPaysn(), "00");
			return true;
		}
		return false;
	}

	/**
	 * 银联支付结果提示
	 */
	static void showUnionPayResult(Activity activity, String payResult) {
		// A null or unrecognised payResult matches neither test and shows 支付已取消.
		if ("success".equalsIgnoreCase(payResult)) {
			toast(activity, "支付成功");
		} else if ("fail".equalsIgnoreCase(payResult)) {
			toast(activity, "支付失败");
		} else {
			toast(activity, "支付已取消");
		}
	}

	private static void toast(Activity activity, String text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
