/*
 * Stand-in for the Alipay SDK's PayTask: no server call; answers resultStatus 6001 (cancelled)
 * unless a test set PayTask.setPaid(true), then 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	/**
	 * 测试用：设置之后的支付是否成功
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * 支付（在工作线程调用）
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// No loading view is shown, whatever isShowPayLoading says; the SDK shows one when it is
		// true.
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo
					+ "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
