/*
 * Stand-in for the UnionPay plugin's UPPayAssistEx: no server call; startPay opens the stand-in
 * PayActivity for result (request code 10), which answers "pay_result" "cancel", or "success" once a
 * test set UPPayAssistEx.setPaid(true).
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

	private static volatile boolean paid;

	/**
	 * 测试用：设置之后的支付是否成功
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * 启动银联支付，结果在调用者的 onActivityResult 中以 "pay_result" 返回
	 */
	public static int startPay(Activity activity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, PayActivity.class);
		// Never answers "fail", which the UnionPay plugin can.
		intent.putExtra("pay_result", paid ? "success" : "cancel");
		activity.startActivityForResult(intent, 10);
		return 0;
	}
}
