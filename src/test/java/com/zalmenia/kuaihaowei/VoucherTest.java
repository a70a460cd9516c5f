/*
 * Exercises MyVoucherActivity for fresh and seeded accounts. open and tab wait for the request
 * each launch or click sends. rows renders every adapter row through getView and joins value, name
 * and term. add types a number into the add dialog. Launched with tag 1 and a sessionid, the
 * screen prices the cart when a voucher is picked and returns the amounts to its caller. days and
 * the past count are computed from today, so the expected texts hold on any run date.
 */
package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.zalmenia.kuaihaowei.activity.MyVoucherActivity;

import org.junit.*;
import org.robolectric.shadows.*;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** 我的代金券：按服务列出可用/已用/过期，添加，下单时使用 */
public class VoucherTest extends TestSupport {
	private static MyVoucherActivity open(Intent intent) {
		MyVoucherActivity vouchers = launch(MyVoucherActivity.class, intent);
		waitLoading();
		return vouchers;
	}

	/** Clicks the view and waits for the request it sends. */
	private static void tab(Activity activity, int id) {
		click(activity, id);
		waitLoading();
	}

	/** Each row's value, name and term, one line a row. */
	private static String rows(Activity activity, int id) {
		ListView list = activity.findViewById(id);
		String lines = "";
		// A null adapter, before any list has loaded, yields an empty string, the same as an empty
		// list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			lines += texts(row(list, i), R.id.text_ticketvalue, R.id.ticketname, R.id.text_expstr) + "\n";
		}
		return lines;
	}

	/** Adds the voucher number through the 添加代金券 dialog. */
	private static void add(Activity activity, String number) {
		click(activity, R.id.liner_add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(number);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitLoading();
	}

	private static String days() {
		// For example, on 2030-12-01 the between call gives 30, so the text reads 还有30天到期.
		return "还有" + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2030, 12, 31)) + "天到期       有效期限至2030-12-31";
	}

	@Test
	public void addListAndUseForCart() throws Exception {
		String uid = newUser();
		serviceType(3);
		MyVoucherActivity vouchers = open(new Intent());
		assertEquals(View.VISIBLE, visibility(vouchers, R.id.liner_empty));
		add(vouchers, "BC1001");
		assertEquals("添加成功", lastToast());
		// A new activity is launched to read the list after the add.
		vouchers = open(new Intent());
		assertEquals("￥6|半成品代金券|" + days() + "\n", rows(vouchers, R.id.list_waimai_voucher));

		// 下单时选择：用当前购物车计算金额并交回下单页
		String session = post("addcart.php", "uid", uid, "shopid", "6", "goodsarr", "[{\"goodid\":\"601\",\"goodcount\":\"1\"}]")
				.getJSONObject("result").getString("sessionid");
		// The session "bad" is refused: a toast appears and the screen stays open.
		vouchers = open(new Intent().putExtra("tag", 1).putExtra("sessionid", "bad"));
		((ListView) vouchers.findViewById(R.id.list_waimai_voucher)).performItemClick(null, 0, 0);
		waitLoading();
		assertEquals("购物车已失效，请重新选择商品", lastToast());
		assertFalse(vouchers.isFinishing());
		click(vouchers, R.id.liner_noadd);
		// Choosing no voucher still returns a result, with type "0".
		assertEquals("0", shadowOf(vouchers).getResultIntent().getStringExtra("type"));
		vouchers = open(new Intent().putExtra("tag", 1).putExtra("sessionid", session));
		assertEquals(View.GONE, visibility(vouchers, R.id.liner_tabar));
		((ListView) vouchers.findViewById(R.id.list_waimai_voucher)).performItemClick(null, 0, 0);
		waitFor(vouchers::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(vouchers).getResultCode());
		// delivery: 26 + 配送费4 - 6
		assertEquals("1|9|6|24.00|20.00", extras(shadowOf(vouchers).getResultIntent(),
				"type", "ticketid", "ticketvalue", "deliveryamount", "takeamount"));
	}

	@Test
	public void mineListsPerServiceAndTab() throws Exception {
		signIn("1", "13800000000");
		serviceType(0);
		MyVoucherActivity vouchers = open(new Intent());
		tab(vouchers, R.id.btn_used);
		String used = rows(vouchers, R.id.list_waimai_voucher);
		assertTrue(used, used.contains("￥10|外卖代金券|" + days()));
		tab(vouchers, R.id.btn_overdue);
		// The expired voucher's day count runs from 2020-06-30 to today, matching the screen's 已过期
		// text.
		long past = ChronoUnit.DAYS.between(LocalDate.of(2020, 6, 30), LocalDate.now());
		assertEquals("￥8|外卖代金券|已过期" + past + "天       有效期限至2020-06-30\n", rows(vouchers, R.id.list_waimai_voucher));

		// 新用户：在准成品下添加，列表按服务分开
		newUser();
		vouchers = open(new Intent());
		tab(vouchers, R.id.btn_available);
		tab(vouchers, R.id.text_btn_zcp);
		add(vouchers, "ZC1001");
		assertEquals("添加成功", lastToast());
		click(vouchers, R.id.text_btn_zcp);
		tab(vouchers, R.id.text_btn_zcp);
		assertEquals(View.VISIBLE, visibility(vouchers, R.id.list_zcp_voucher));
		assertEquals("￥8|准成品代金券|" + days() + "\n", rows(vouchers, R.id.list_zcp_voucher));
		tab(vouchers, R.id.text_btn_bcp);
		assertEquals("", rows(vouchers, R.id.list_bcp_voucher));
		// Switching to the bcp service hides the zcp list, which shows that each service has its
		// own list view.
		assertEquals(View.GONE, visibility(vouchers, R.id.list_zcp_voucher));
	}

	@Test
	public void addRefused() throws Exception {
		newUser();
		serviceType(1);
		MyVoucherActivity vouchers = open(new Intent());
		// Each case is added in turn and its refusal toast checked. Since none succeeds, the empty
		// view stays visible.
		String[][] cases = {{" ", "请输入代金券号"}, {"NO0000", "代金券号不存在"}, {"WM0001", "该代金券已被绑定"}};
		for (String[] c : cases) {
			add(vouchers, c[0]);
			assertEquals(c[1], lastToast());
		}
		assertEquals(View.VISIBLE, visibility(vouchers, R.id.liner_empty));
	}
}
