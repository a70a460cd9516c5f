package com.zalmenia.kuaihaowei;

import static com.zalmenia.kuaihaowei.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.*;
import com.zalmenia.kuaihaowei.entity.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.HashMap;

/** Job 8: placing an order (delivery and self-pickup) with its pickers. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {
	static final String TOMORROW = LocalDate.now().plusDays(1).toString();
	PlaceOrderActivity a;

	/** Signs in, sends addcart as GoodsActivity does, opens the order screen with its extras; goods: id, count. */
	static PlaceOrderActivity open(int service, String uid, String shopid, String... goods) throws Exception {
		TestSupport.serviceType(service);
		TestSupport.signIn(uid, "13800000000");
		JSONArray arr = new JSONArray();
		HashMap<String, CarInfo> car = new HashMap<String, CarInfo>();
		for (int i = 0; i < goods.length; i += 2) {
			arr.put(new JSONObject().put("goodid", goods[i]).put("goodcount", goods[i + 1]));
			car.put(goods[i], new CarInfo(0, i, new GoodsInfo()));
		}
		JSONObject r = post("addcart.php", "uid", uid, "goodsarr", arr.toString(), "servicetype", service + "", "shopid", shopid);
		ShopInfo shop = new ShopInfo();
		shop.setShopid(shopid);
		Bundle b = new Bundle();
		b.putSerializable("shopInfo", shop);
		b.putString("sessionid", r.getJSONObject("result").getString("sessionid"));
		b.putSerializable("shopCarMap", car);
		PlaceOrderActivity a = Robolectric.buildActivity(PlaceOrderActivity.class, new Intent().putExtras(b)).setup().get();
		TestSupport.waitLoading();
		return a;
	}

	/** The texts of the views, joined by "|". */
	String texts(int... ids) {
		String s = "";
		for (int id : ids) {
			s += "|" + ((TextView) a.findViewById(id)).getText();
		}
		return s.substring(1);
	}

	void type(int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks a row and starts for real the picker it opens. */
	<T extends Activity> T start(int row, Class<T> picker) {
		a.findViewById(row).performClick();
		T p = Robolectric.buildActivity(picker, shadowOf(a).peekNextStartedActivityForResult().intent).setup().get();
		TestSupport.waitLoading();
		return p;
	}

	/** Hands the picker's result back to the order screen. */
	void back(Activity picker) {
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		TestSupport.waitLoading();
	}

	/** Picks position in the MyDialogActivity that row opens. */
	void pick(int row, int position) {
		MyDialogActivity d = start(row, MyDialogActivity.class);
		((ListView) d.findViewById(R.id.lv_menu)).performItemClick(null, position, position);
		d.findViewById(R.id.btn_submit).performClick();
		back(d);
	}

	/** Submits, expecting the toast message; after 下单成功 gives the server's record of the newest order. */
	String submit(String message) throws Exception {
		a.findViewById(R.id.tv_makesure).performClick();
		TestSupport.waitLoading();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertEquals(message.equals("下单成功"), a.isFinishing());
		if (!a.isFinishing()) {
			return null;
		}
		String uid = a.getSharedPreferences("user", 0).getString("uid", null);
		String id = post("orderlist.php", "uid", uid).getJSONArray("result").getJSONObject(0).getString("orderid");
		JSONObject o = post("orderdetail.php", "uid", uid, "orderid", id).getJSONObject("result");
		return o.get("name") + "|" + o.get("address") + "|" + o.get("sendtime") + "|" + o.get("orderamount") + "|" + o.get("piao");
	}

	@Test
	public void deliveryWithPickers() throws Exception {
		a = open(1, "1", "1", "101", "2");
		assertEquals("共 ￥36.00|张三  13800000000", texts(R.id.tv_countprice, R.id.tv_phone));
		MyAddressActivity addr = start(R.id.layout_address, MyAddressActivity.class);
		((ListView) addr.findViewById(R.id.list_address)).performItemClick(null, 1, 1);
		back(addr);
		pick(R.id.layout_songcanshijian, 0);
		pick(R.id.layout_zhifufangshi, 0);
		RemarkActivity r = start(R.id.layout_songcanbeizhu, RemarkActivity.class);
		r.findViewById(R.id.bt_right_txt).performClick();
		assertEquals("请填写备注信息", ShadowToast.getTextOfLatestToast());
		((ViewGroup) r.findViewById(R.id.keywordsflow)).getChildAt(1).performClick();
		r.findViewById(R.id.bt_right_txt).performClick();
		back(r);
		assertEquals("北京市朝阳区建国路88号|尽快送达|货到付款|不要香菜", texts(R.id.tv_address,
				R.id.tv_songcanshijian, R.id.tv_zhifufangshi, R.id.tv_songcanbeizhu));
		MyVoucherActivity v = start(R.id.layout_daijinquan, MyVoucherActivity.class);
		((ListView) v.findViewById(R.id.list_waimai_voucher)).performItemClick(null, 0, 0);
		TestSupport.waitLoading();
		back(v);
		assertEquals("-￥5|共 ￥31.00", texts(R.id.tv_quannumber, R.id.tv_countprice));
		v = start(R.id.layout_daijinquan, MyVoucherActivity.class);
		v.findViewById(R.id.liner_noadd).performClick();
		back(v);
		assertEquals("不使用|共 ￥36.00", texts(R.id.tv_quannumber, R.id.tv_countprice));
		((CheckBox) a.findViewById(R.id.cb_fapiao)).setChecked(true);
		type(R.id.et_fapiaotou, "筷好味测试公司");
		assertEquals("张三|北京市朝阳区建国路88号|尽快送达|36.00|筷好味测试公司", submit("下单成功"));
	}

	@Test
	public void pickupWithPointAndRefusals() throws Exception {
		a = open(2, "1", "4", "401", "1", "403", "1");
		a.findViewById(R.id.btn_ziti).performClick();
		TestSupport.waitLoading();
		assertEquals("共 ￥43.00", texts(R.id.tv_countprice));
		a.findViewById(R.id.layout_zitishijian).performClick();
		assertEquals("请先选择自提日期", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.layout_zitidian).performClick();
		assertEquals("请先选择自提区域", ShadowToast.getTextOfLatestToast());
		pick(R.id.layout_zitiriqi, 1);
		pick(R.id.layout_zitishijian, 0);
		pick(R.id.layout_zitiquyu, 1);
		pick(R.id.layout_zitidian, 0);
		int[] rows = {R.id.tv_zitiriqi, R.id.tv_zitishijian, R.id.tv_zitiquyu, R.id.tv_zitidian};
		assertEquals(TOMORROW + "|09:00-10:00|朝阳区|国贸社区自提点", texts(rows));
		pick(R.id.layout_zitiquyu, 0);
		assertEquals(TOMORROW + "|09:00-10:00|东城区|", texts(rows));
		MyDialogActivity d = start(R.id.layout_zhifufangshi, MyDialogActivity.class);
		d.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
		d.findViewById(R.id.btn_cancel).performClick();
		back(d);
		assertEquals("", texts(R.id.tv_zhifufangshi));
		type(R.id.et_name, "王五");
		type(R.id.et_phone, "13700000000");
		submit("请选择支付方式");
		pick(R.id.layout_zhifufangshi, 0);
		submit("请选择自提点");
		pick(R.id.layout_zitidian, 1);
		assertEquals("王五|东城区 王府井社区自提点|" + TOMORROW + " 09:00|43.00|", submit("下单成功"));
	}

	@Test
	public void dayDeliveryRefusedWithoutAddress() throws Exception {
		String uid = TestSupport.newUser(), phone = "136" + uid;
		a = open(3, uid, "6", "601", "1");
		a.findViewById(R.id.layout_songcanshijian).performClick();
		assertEquals("请先选择送餐日期", ShadowToast.getTextOfLatestToast());
		pick(R.id.layout_songcanriqi, 1);
		pick(R.id.layout_songcanshijian, 2);
		pick(R.id.layout_zhifufangshi, 0);
		assertEquals(TOMORROW + "|11:00-12:00|共 ￥30.00", texts(R.id.tv_songcanriqi, R.id.tv_songcanshijian, R.id.tv_countprice));
		submit("地址不存在");
		// 新增地址后从地址页返回：重新获取默认地址
		post("addaddress.php", "uid", uid, "name", "赵六", "phone", phone, "address", "金融街" + phone);
		MyAddressActivity addr = start(R.id.layout_address, MyAddressActivity.class);
		addr.findViewById(R.id.bt_left).performClick();
		back(addr);
		assertEquals("赵六|金融街" + phone + "|" + TOMORROW + " 11:00|30.00|", submit("下单成功"));
	}
}
