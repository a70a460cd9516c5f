/*
 * Places orders through PlaceOrderActivity, opening each picker for real. start clicks a row and
 * launches the activity it started, back hands the picker's result to the order screen, and pick
 * combines the two for the MyDialogActivity lists. open signs in, creates a server cart with
 * addcart.php and passes its session id and a cart map as GoodsActivity would. submit confirms,
 * checks the toast and, only on success, reads the newest order's details back from the server.
 * The tests cover delivery, self-pickup and day delivery, with the refusals each one shows.
 */
package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.*;

import com.zalmenia.kuaihaowei.activity.*;
import com.zalmenia.kuaihaowei.entity.*;

import org.json.*;
import org.junit.*;

import java.time.LocalDate;
import java.util.HashMap;

/** Placing an order (delivery and self-pickup) with its pickers. */
public class PlaceOrderTest extends TestSupport {
	/**
	 * Tomorrow in yyyy-MM-dd form, the text these tests expect from date position 1.
	 */
	static final String TOMORROW = LocalDate.now().plusDays(1).toString();
	/**
	 * The screen under test; start, back, pick and submit all act on it, so it must be assigned
	 * first.
	 */
	PlaceOrderActivity order;

	/** Signs in, sends addcart as GoodsActivity does, opens the order screen with its extras; goods: id, count. */
	static PlaceOrderActivity open(int service, String uid, String shopid, String... goods) throws Exception {
		serviceType(service);
		signIn(uid, "13800000000");
		JSONArray cart = new JSONArray();
		HashMap<String, CarInfo> cartMap = new HashMap<>();
		// goods holds id, count pairs, so its length must be even.
		for (int i = 0; i < goods.length; i += 2) {
			cart.put(new JSONObject().put("goodid", goods[i]).put("goodcount", goods[i + 1]));
			// The map is keyed by goods id, with one entry per pair.
			cartMap.put(goods[i], new CarInfo(0, i, new GoodsInfo()));
		}
		JSONObject answer = post("addcart.php", "uid", uid, "goodsarr", cart.toString(), "servicetype", service + "", "shopid", shopid);
		ShopInfo shop = new ShopInfo();
		shop.setShopid(shopid);
		PlaceOrderActivity order = launch(PlaceOrderActivity.class, new Intent().putExtra("shopInfo", shop)
				.putExtra("sessionid", answer.getJSONObject("result").getString("sessionid")).putExtra("shopCarMap", cartMap));
		waitLoading();
		return order;
	}

	/** Clicks a row and starts for real the picker it opens. */
	<T extends Activity> T start(int row, Class<T> picker) {
		click(order, row);
		// peek leaves the started intent queued, so back can take it afterwards.
		T started = launch(picker, shadowOf(order).peekNextStartedActivityForResult().intent);
		waitLoading();
		return started;
	}

	/** Hands the picker's result back to the order screen. */
	void back(Activity picker) {
		Intent started = shadowOf(order).getNextStartedActivityForResult().intent;
		shadowOf(order).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitLoading();
	}

	/** Picks position in the MyDialogActivity that row opens. */
	void pick(int row, int position) {
		MyDialogActivity dialog = start(row, MyDialogActivity.class);
		((ListView) dialog.findViewById(R.id.lv_menu)).performItemClick(null, position, position);
		click(dialog, R.id.btn_submit);
		back(dialog);
	}

	/** Submits, expecting the toast message; after 下单成功 gives the server's record of the newest order. */
	String submit(String message) throws Exception {
		click(order, R.id.tv_makesure);
		waitLoading();
		assertEquals(message, lastToast());
		// Only 下单成功 finishes the screen; any refusal leaves it open, and the method then returns
		// null.
		assertEquals(message.equals("下单成功"), order.isFinishing());
		if (!order.isFinishing()) {
			return null;
		}
		String uid = user().getString("uid", null);
		String id = post("orderlist.php", "uid", uid).getJSONArray("result").getJSONObject(0).getString("orderid");
		JSONObject detail = post("orderdetail.php", "uid", uid, "orderid", id).getJSONObject("result");
		// The fields are joined as name|address|sendtime|orderamount|piao.
		return detail.get("name") + "|" + detail.get("address") + "|" + detail.get("sendtime") + "|"
				+ detail.get("orderamount") + "|" + detail.get("piao");
	}

	@Test
	public void deliveryWithPickers() throws Exception {
		order = open(1, "1", "1", "101", "2");
		assertEquals("共 ￥36.00|张三  13800000000", texts(order, R.id.tv_countprice, R.id.tv_phone));
		MyAddressActivity addresses = start(R.id.layout_address, MyAddressActivity.class);
		((ListView) addresses.findViewById(R.id.list_address)).performItemClick(null, 1, 1);
		back(addresses);
		pick(R.id.layout_songcanshijian, 0);
		pick(R.id.layout_zhifufangshi, 0);
		RemarkActivity remark = start(R.id.layout_songcanbeizhu, RemarkActivity.class);
		assertEquals("请填写备注信息", toast(remark, R.id.bt_right_txt));
		((ViewGroup) remark.findViewById(R.id.keywordsflow)).getChildAt(1).performClick();
		click(remark, R.id.bt_right_txt);
		back(remark);
		assertEquals("北京市朝阳区建国路88号|尽快送达|货到付款|不要香菜", texts(order, R.id.tv_address,
				R.id.tv_songcanshijian, R.id.tv_zhifufangshi, R.id.tv_songcanbeizhu));
		MyVoucherActivity vouchers = start(R.id.layout_daijinquan, MyVoucherActivity.class);
		((ListView) vouchers.findViewById(R.id.list_waimai_voucher)).performItemClick(null, 0, 0);
		waitLoading();
		back(vouchers);
		assertEquals("-￥5|共 ￥31.00", texts(order, R.id.tv_quannumber, R.id.tv_countprice));
		vouchers = start(R.id.layout_daijinquan, MyVoucherActivity.class);
		click(vouchers, R.id.liner_noadd);
		back(vouchers);
		assertEquals("不使用|共 ￥36.00", texts(order, R.id.tv_quannumber, R.id.tv_countprice));
		((CheckBox) order.findViewById(R.id.cb_fapiao)).setChecked(true);
		type(order, R.id.et_fapiaotou, "筷好味测试公司");
		assertEquals("张三|北京市朝阳区建国路88号|尽快送达|36.00|筷好味测试公司", submit("下单成功"));
	}

	@Test
	public void pickupWithPointAndRefusals() throws Exception {
		order = open(2, "1", "4", "401", "1", "403", "1");
		// btn_ziti switches to self-pickup; the time and point pickers refuse until a date and an
		// area are picked.
		click(order, R.id.btn_ziti);
		waitLoading();
		assertEquals("共 ￥43.00", text(order, R.id.tv_countprice));
		assertEquals("请先选择自提日期", toast(order, R.id.layout_zitishijian));
		assertEquals("请先选择自提区域", toast(order, R.id.layout_zitidian));
		pick(R.id.layout_zitiriqi, 1);
		pick(R.id.layout_zitishijian, 0);
		pick(R.id.layout_zitiquyu, 1);
		pick(R.id.layout_zitidian, 0);
		int[] rows = {R.id.tv_zitiriqi, R.id.tv_zitishijian, R.id.tv_zitiquyu, R.id.tv_zitidian};
		assertEquals(TOMORROW + "|09:00-10:00|朝阳区|国贸社区自提点", texts(order, rows));
		// Changing the area clears the chosen pickup point.
		pick(R.id.layout_zitiquyu, 0);
		assertEquals(TOMORROW + "|09:00-10:00|东城区|", texts(order, rows));
		MyDialogActivity dialog = start(R.id.layout_zhifufangshi, MyDialogActivity.class);
		// Submitting with nothing picked only toasts and keeps the dialog open; cancel then leaves
		// the pay method empty.
		assertEquals("请选择", toast(dialog, R.id.btn_submit));
		assertFalse(dialog.isFinishing());
		click(dialog, R.id.btn_cancel);
		back(dialog);
		assertEquals("", text(order, R.id.tv_zhifufangshi));
		type(order, R.id.et_name, "王五");
		type(order, R.id.et_phone, "13700000000");
		// Each refusal names one missing choice: first the pay method, then the pickup point.
		submit("请选择支付方式");
		pick(R.id.layout_zhifufangshi, 0);
		submit("请选择自提点");
		pick(R.id.layout_zitidian, 1);
		// sendtime is the date plus the start of the slot, TOMORROW + " 09:00"; piao is empty
		// without an invoice.
		assertEquals("王五|东城区 王府井社区自提点|" + TOMORROW + " 09:00|43.00|", submit("下单成功"));
	}

	@Test
	public void dayDeliveryRefusedWithoutAddress() throws Exception {
		// A fresh user has no address yet; the phone is built from the uid so the address text is
		// unique.
		String uid = newUser(), phone = "136" + uid;
		order = open(3, uid, "6", "601", "1");
		assertEquals("请先选择送餐日期", toast(order, R.id.layout_songcanshijian));
		pick(R.id.layout_songcanriqi, 1);
		pick(R.id.layout_songcanshijian, 2);
		pick(R.id.layout_zhifufangshi, 0);
		assertEquals(TOMORROW + "|11:00-12:00|共 ￥30.00", texts(order, R.id.tv_songcanriqi, R.id.tv_songcanshijian, R.id.tv_countprice));
		submit("地址不存在");
		// 新增地址后从地址页返回：重新获取默认地址
		post("addaddress.php", "uid", uid, "name", "赵六", "phone", phone, "address", "金融街" + phone);
		MyAddressActivity addresses = start(R.id.layout_address, MyAddressActivity.class);
		// bt_left leaves without choosing; the order screen then takes up the newly added address.
		click(addresses, R.id.bt_left);
		back(addresses);
		assertEquals("赵六|金融街" + phone + "|" + TOMORROW + " 11:00|30.00|", submit("下单成功"));
	}
}
