/*
 * Pays an order at shop 1 with Alipay or UnionPay and checks the toast and the move to
 * TableHostActivity. It reuses PlaceOrderTest's helpers through the placing instance. PayTask and
 * UPPayAssistEx are set to paid or not, and the @After puts both back to unpaid so one test's
 * setting does not reach the next. Afterwards the newest order is read from the server: its
 * paystyle is position + 3 and it is still unpaid.
 */
package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.zalmenia.kuaihaowei.activity.TableHostActivity;

import org.json.JSONObject;
import org.junit.*;

/** An order paid online goes to the payment stand-in; the app shows its answer. */
public class PayTest extends TestSupport {
	/**
	 * An instance is kept so that its non-static pick and its order field can be used.
	 */
	PlaceOrderTest placing = new PlaceOrderTest();

	@After
	public void unpaid() {
		PayTask.setPaid(false);
		UPPayAssistEx.setPaid(false);
	}

	/** Orders at shop 1 paying at position (1 支付宝, 2 银联): toast, then the order list. */
	void pay(int position, String toast) throws Exception {
		// Service 1, user 1, shop 1, goods 102 ×2.
		placing.order = PlaceOrderTest.open(1, "1", "1", "102", "2");
		placing.pick(R.id.layout_zhifufangshi, position);
		click(placing.order, R.id.tv_makesure);
		waitLoading();
		// UnionPay starts PayActivity for a result; it is launched for real and its result is
		// handed back, a step the Alipay path does not take here.
		if (position == 2) {
			Intent started = shadowOf(placing.order).getNextStartedActivityForResult().intent;
			PayActivity pay = launch(PayActivity.class, started);
			shadowOf(placing.order).receiveResult(started, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		}
		waitFor(placing.order::isFinishing);
		assertEquals(toast, lastToast());
		nextStarted(placing.order, TableHostActivity.class);
		// 支付替身不通知服务器：订单仍未付款
		JSONObject newest = post("orderlist.php", "uid", "1").getJSONArray("result").getJSONObject(0);
		// Worked example: Alipay expects paystyle 4 + paystatus 0 + 待付款 = "40待付款", and UnionPay
		// expects "50待付款".
		assertEquals((position + 3) + "0待付款", newest.getString("paystyle") + newest.getString("paystatus") + newest.getString("orderstatus"));
	}

	@Test
	public void alipay() throws Exception {
		pay(1, "支付已取消");
		PayTask.setPaid(true);
		pay(1, "支付成功");
	}

	@Test
	public void unionpay() throws Exception {
		pay(2, "支付已取消");
		UPPayAssistEx.setPaid(true);
		pay(2, "支付成功");
	}
}
