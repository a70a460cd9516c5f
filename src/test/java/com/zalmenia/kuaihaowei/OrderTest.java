/*
 * Tests OrderActivity and OrderDetailedActivity against seeded orders and against orders placed
 * during the test through the server. position finds an order's row by its id. The tests cover the
 * signed-out view, row texts, paying an unpaid order, the detail screen's status steps and goods,
 * and how a reused row view shows a cash order.
 */
package com.zalmenia.kuaihaowei;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.*;
import com.zalmenia.kuaihaowei.adapter.OrderAdapter;
import com.zalmenia.kuaihaowei.entity.OrderInfo;

import org.junit.*;

import java.util.List;

/** The order list, continuing payment, the order details (seed orders 1 paid, 2 unpaid 支付宝). */
public class OrderTest extends TestSupport {
	/** The position of an order in the list. */
	static int position(ListView list, String orderid) {
		int i = 0;
		// A linear scan from row 0; the order must be listed, since no bound on the count is
		// checked.
		while (!((OrderInfo) list.getAdapter().getItem(i)).getOrderid().equals(orderid)) {
			i++;
		}
		return i;
	}

	@Test
	public void signedOutOpensLogin() {
		OrderActivity orders = launch(OrderActivity.class);
		assertEquals(View.VISIBLE, visibility(orders, R.id.liner_not_login));
		assertEquals(View.GONE, visibility(orders, R.id.list_order));
		click(orders, R.id.btn_now);
		nextStarted(orders, LoginActivity.class);
	}

	@Test
	public void ordersPayAndDetails() {
		signIn("1", "13800000000");
		OrderActivity orders = launch(OrderActivity.class);
		waitLoading();
		ListView list = orders.findViewById(R.id.list_order);
		int paid = position(list, "1");
		assertEquals("老北京炸酱面馆|总价:￥36.00|已完成", texts(row(list, paid),
				R.id.text_order_name, R.id.text_orderamount, R.id.text_orderstatus));
		View unpaid = row(list, position(list, "2"));
		assertEquals("付款", text(unpaid, R.id.text_orderstatus));
		// Clicking 付款 on the unpaid order starts payment, which ends with the 支付失败 toast.
		click(unpaid, R.id.text_orderstatus);
		waitForToast("支付失败");

		list.performItemClick(null, paid, paid);
		// The started intent is launched for real, so the detail screen gets the extras the list
		// sends.
		OrderDetailedActivity detail = launch(OrderDetailedActivity.class, nextStarted(orders, OrderDetailedActivity.class));
		waitLoading();
		assertEquals("订单编号：20240501000001", text(detail, R.id.text_ordersn));
		assertEquals(View.GONE, visibility(detail, R.id.rela_pay));
		ListView steps = detail.findViewById(R.id.list_status);
		// The last status step holds the final state, and its tv_yuan shows the step number.
		assertEquals("4|订单已完成|2024-05-01 12:50", texts(row(steps, steps.getAdapter().getCount() - 1),
				R.id.tv_yuan, R.id.tv_order_title, R.id.tv_order_time));
		// btn_detailed switches from the status steps to the goods, and the status list view is
		// removed.
		click(detail, R.id.btn_detailed);
		assertNull(detail.findViewById(R.id.list_status));
		ListView goods = detail.findViewById(R.id.list_goods);
		assertEquals("老北京炸酱面|￥18|x2", texts(row(goods, 0), R.id.text_goodname, R.id.text_price, R.id.text_goodsnumber));
		// Worked numbers: goods 2 × ￥18 = 36, plus ￥5 delivery, minus ￥5 off, gives a total of
		// ￥36.00.
		assertEquals("配送费：￥5.00|下单立减：-￥5.00|总计：￥36.00|已优惠：￥5.00", texts(detail, R.id.text_peisong,
				R.id.text_jian, R.id.text_orderamount, R.id.text_discountamount));
	}

	@Test
	public void cashOrderInRecycledPayRow() throws Exception {
		String uid = newUser();
		// Each pass puts goods 101 ×2 in a cart and orders it for pickup, first with paystyle 4,
		// then 3; the newer paystyle-3 order is row 0 and the paystyle-4 order is row 1.
		for (String paystyle : new String[] {"4", "3"}) {
			String session = post("addcart.php", "uid", uid, "shopid", "1", "goodsarr", "[{\"goodid\":\"101\",\"goodcount\":\"2\"}]")
					.getJSONObject("result").getString("sessionid");
			post("takeorder.php", "uid", uid, "sessionid", session, "shipstyle", "2", "paystyle", paystyle,
					"name", "张三", "phone", "13800000000", "zitiid", "1");
		}
		OrderActivity orders = launch(OrderActivity.class);
		waitLoading();
		ListView list = orders.findViewById(R.id.list_order);
		View paying = row(list, 1);
		assertEquals("付款", text(paying, R.id.text_orderstatus));
		// Row 1's view, which shows the pay action, is reused for row 0: the status must change to
		// the order's own text, take the title color, and stop handling clicks, so performClick
		// returns false.
		TextView status = list.getAdapter().getView(0, paying, list).findViewById(R.id.text_orderstatus);
		assertEquals("待接单", status.getText().toString());
		assertEquals(orders.getResources().getColor(R.color.txt_title), status.getCurrentTextColor());
		assertFalse(status.performClick());

		// 其他未付款的支付方式显示自己的状态
		List<OrderInfo> other = OrderInfo.parseOrderList("{\"result\":[{\"orderid\":\"9\",\"shopname\":\"店\",\"shoppic\":\"\","
				+ "\"orderamount\":\"1.00\",\"ordertime\":\"\",\"paystatus\":\"0\",\"paystyle\":\"1\",\"orderstatus\":\"待确认\"}]}");
		assertEquals("待确认", text(new OrderAdapter(other, orders, null).getView(0, paying, list), R.id.text_orderstatus));
	}
}
