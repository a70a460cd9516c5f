/*
 * Stand-in for the UnionPay plugin's payment screen (the billing service): it has no layout, makes
 * no server call and finishes at once with RESULT_OK and the "pay_result" that
 * com.unionpay.UPPayAssistEx.startPay gave it ("cancel" unless a test set it paid).
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String payResult = getIntent().getStringExtra("pay_result");
		setResult(RESULT_OK, new Intent().putExtra("pay_result",
				payResult != null ? payResult : "cancel"));
		finish();
	}
}
