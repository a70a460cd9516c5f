package com.zalmenia.kuaihaowei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.LoginActivity;
import com.zalmenia.kuaihaowei.activity.OrderActivity;
import com.zalmenia.kuaihaowei.activity.OrderDetailedActivity;
import com.zalmenia.kuaihaowei.entity.OrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the order list, continuing payment, the order details (seed orders 1 paid, 2 unpaid 支付宝). */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/** The texts of the views under v, joined by "|". */
	static String texts(View v, int... ids) {
		String s = "";
		for (int id : ids) {
			s += "|" + ((TextView) v.findViewById(id)).getText();
		}
		return s.substring(1);
	}

	/** The position of an order in the list. */
	static int row(ListView lv, String orderid) {
		int i = 0;
		while (!((OrderInfo) lv.getAdapter().getItem(i)).getOrderid().equals(orderid)) {
			i++;
		}
		return i;
	}

	@Test
	public void signedOutOpensLogin() {
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.liner_not_login).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.list_order).getVisibility());
		a.findViewById(R.id.btn_now).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ordersPayAndDetails() throws Exception {
		TestSupport.signIn("1", "13800000000");
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
		TestSupport.waitLoading();
		ListView lv = (ListView) a.findViewById(R.id.list_order);
		int paid = row(lv, "1");
		assertEquals("老北京炸酱面馆|总价:￥36.00|已完成", texts(lv.getAdapter().getView(paid, null, lv),
				R.id.text_order_name, R.id.text_orderamount, R.id.text_orderstatus));
		View pay = lv.getAdapter().getView(row(lv, "2"), null, lv).findViewById(R.id.text_orderstatus);
		assertEquals("付款", ((TextView) pay).getText());
		pay.performClick();
		TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

		lv.performItemClick(null, paid, paid);
		Intent started = shadowOf(a).getNextStartedActivity();
		OrderDetailedActivity d = Robolectric.buildActivity(OrderDetailedActivity.class, started).setup().get();
		TestSupport.waitLoading();
		View v = d.getWindow().getDecorView();
		assertEquals("订单编号：20240501000001", texts(v, R.id.text_ordersn));
		assertEquals(View.GONE, d.findViewById(R.id.rela_pay).getVisibility());
		ListView steps = (ListView) d.findViewById(R.id.list_status);
		View last = steps.getAdapter().getView(steps.getAdapter().getCount() - 1, null, steps);
		assertEquals("4|订单已完成|2024-05-01 12:50", texts(last, R.id.tv_yuan, R.id.tv_order_title, R.id.tv_order_time));
		d.findViewById(R.id.btn_detailed).performClick();
		assertEquals(null, v.findViewById(R.id.list_status));
		ListView goods = (ListView) v.findViewById(R.id.list_goods);
		assertEquals("老北京炸酱面|￥18|x2", texts(goods.getAdapter().getView(0, null, goods), R.id.text_goodname, R.id.text_price, R.id.text_goodsnumber));
		assertEquals("配送费：￥5.00|下单立减：-￥5.00|总计：￥36.00|已优惠：￥5.00", texts(v, R.id.text_peisong,
				R.id.text_jian, R.id.text_orderamount, R.id.text_discountamount));
	}
}
