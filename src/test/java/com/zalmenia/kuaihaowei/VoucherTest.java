package com.zalmenia.kuaihaowei;

import static com.zalmenia.kuaihaowei.TestSupport.post;
import static com.zalmenia.kuaihaowei.TestSupport.waitFor;
import static com.zalmenia.kuaihaowei.TestSupport.waitLoading;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.MyVoucherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

/** 我的代金券：按服务列出可用/已用/过期，添加，下单时使用 */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

	private static MyVoucherActivity open(Intent intent) {
		MyVoucherActivity a = Robolectric.buildActivity(MyVoucherActivity.class, intent).setup().get();
		waitLoading();
		return a;
	}

	private static ListView lv(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** 第i行的面额、名称、有效期文字 */
	private static String row(ListView v, int i) {
		View r = v.getAdapter().getView(i, null, v);
		return text(r, R.id.text_ticketvalue) + "|" + text(r, R.id.ticketname) + "|" + text(r, R.id.text_expstr);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String rows(ListView v) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
			b.append(row(v, i)).append('\n');
		}
		return b.toString();
	}

	/** 点“添加代金券”，输入号码并确定 */
	private static void add(Activity a, String sn) {
		a.findViewById(R.id.liner_add).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(sn);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitLoading();
	}

	private static String days() {
		return "还有" + ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2030, 12, 31)) + "天到期       有效期限至2030-12-31";
	}

	@Test
	public void addListAndUseForCart() throws Exception {
		String uid = TestSupport.newUser();
		TestSupport.serviceType(3);
		MyVoucherActivity a = open(new Intent());
		assertEquals(View.VISIBLE, a.findViewById(R.id.liner_empty).getVisibility());
		add(a, "BC1001");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		a = open(new Intent());
		assertEquals("￥6|半成品代金券|" + days() + "\n", rows(lv(a, R.id.list_waimai_voucher)));

		// 下单时选择：用当前购物车计算金额并交回下单页
		String session = post("addcart.php", "uid", uid, "shopid", "6", "goodsarr", "[{\"goodid\":\"601\",\"goodcount\":\"1\"}]")
				.getJSONObject("result").getString("sessionid");
		a = open(new Intent().putExtra("tag", 1).putExtra("sessionid", "bad"));
		ListView v = lv(a, R.id.list_waimai_voucher);
		v.performItemClick(null, 0, 0);
		waitLoading();
		assertEquals("购物车已失效，请重新选择商品", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.liner_noadd).performClick();
		assertEquals("0", shadowOf(a).getResultIntent().getStringExtra("type"));
		a = open(new Intent().putExtra("tag", 1).putExtra("sessionid", session));
		assertEquals(View.GONE, a.findViewById(R.id.liner_tabar).getVisibility());
		lv(a, R.id.list_waimai_voucher).performItemClick(null, 0, 0);
		waitFor(a::isFinishing);
		Intent r = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1", r.getStringExtra("type"));
		assertEquals("9", r.getStringExtra("ticketid"));
		assertEquals("6", r.getStringExtra("ticketvalue"));
		assertEquals("24.00", r.getStringExtra("deliveryamount")); // 26 + 配送费4 - 6
		assertEquals("20.00", r.getStringExtra("takeamount"));
	}

	@Test
	public void mineListsPerServiceAndTab() throws Exception {
		TestSupport.signIn("1", "13800000000");
		TestSupport.serviceType(0);
		MyVoucherActivity a = open(new Intent());
		ListView wm = lv(a, R.id.list_waimai_voucher);
		a.findViewById(R.id.btn_used).performClick();
		waitLoading();
		assertTrue(rows(wm), rows(wm).contains("￥10|外卖代金券|" + days()));
		a.findViewById(R.id.btn_overdue).performClick();
		waitLoading();
		long past = ChronoUnit.DAYS.between(LocalDate.of(2020, 6, 30), LocalDate.now());
		assertEquals("￥8|外卖代金券|已过期" + past + "天       有效期限至2020-06-30\n", rows(wm));

		// 新用户：在准成品下添加，列表按服务分开
		TestSupport.newUser();
		a = open(new Intent());
		a.findViewById(R.id.btn_available).performClick();
		waitLoading();
		a.findViewById(R.id.text_btn_zcp).performClick();
		waitLoading();
		add(a, "ZC1001");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.text_btn_zcp).performClick();
		a.findViewById(R.id.text_btn_zcp).performClick();
		waitLoading();
		ListView zcp = lv(a, R.id.list_zcp_voucher);
		assertEquals(View.VISIBLE, zcp.getVisibility());
		assertEquals("￥8|准成品代金券|" + days() + "\n", rows(zcp));
		a.findViewById(R.id.text_btn_bcp).performClick();
		waitLoading();
		assertEquals("", rows(lv(a, R.id.list_bcp_voucher)));
		assertEquals(View.GONE, zcp.getVisibility());
	}

	@Test
	public void addRefused() throws Exception {
		TestSupport.newUser();
		TestSupport.serviceType(1);
		MyVoucherActivity a = open(new Intent());
		String[][] cases = {{" ", "请输入代金券号"}, {"NO0000", "代金券号不存在"}, {"WM0001", "该代金券已被绑定"}};
		for (String[] c : cases) {
			add(a, c[0]);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.liner_empty).getVisibility());
	}
}
