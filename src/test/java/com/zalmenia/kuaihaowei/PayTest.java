package com.zalmenia.kuaihaowei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.zalmenia.kuaihaowei.activity.TableHostActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 9: an order paid online goes to the payment stand-in; the app shows its answer. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	PlaceOrderTest t = new PlaceOrderTest();

	@After
	public void unpaid() {
		PayTask.setPaid(false);
		UPPayAssistEx.setPaid(false);
	}

	/** Orders at shop 1 paying with the style at position (1 支付宝, 2 银联); the app shows toast and goes to the order list. */
	void pay(int position, String toast) throws Exception {
		t.a = PlaceOrderTest.open(1, "1", "1", "102", "2");
		t.pick(R.id.layout_zhifufangshi, position);
		t.a.findViewById(R.id.tv_makesure).performClick();
		TestSupport.waitLoading();
		if (position == 2) {
			Intent started = shadowOf(t.a).getNextStartedActivityForResult().intent;
			PayActivity p = Robolectric.buildActivity(PayActivity.class, started).setup().get();
			shadowOf(t.a).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		}
		TestSupport.waitFor(() -> t.a.isFinishing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(TableHostActivity.class.getName(), shadowOf(t.a).getNextStartedActivity().getComponent().getClassName());
		// 支付替身不通知服务器：订单仍未付款
		JSONObject o = TestSupport.post("orderlist.php", "uid", "1").getJSONArray("result").getJSONObject(0);
		assertEquals((position + 3) + "0待付款", o.getString("paystyle") + o.getString("paystatus") + o.getString("orderstatus"));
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
