/*
 * Stand-in for the UnionPay plugin's payment screen: finishes at once with RESULT_OK and the
 * "pay_result" that UPPayAssistEx.startPay gave it.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows nothing, unlike the plugin's payment screen.
		setResult(RESULT_OK, new Intent().putExtra("pay_result",
				getIntent().getStringExtra("pay_result")));
		finish();
	}
}
