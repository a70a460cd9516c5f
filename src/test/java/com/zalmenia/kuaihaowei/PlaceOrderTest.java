package com.zalmenia.kuaihaowei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.MyAddressActivity;
import com.zalmenia.kuaihaowei.activity.MyDialogActivity;
import com.zalmenia.kuaihaowei.activity.MyVoucherActivity;
import com.zalmenia.kuaihaowei.activity.PlaceOrderActivity;
import com.zalmenia.kuaihaowei.activity.RemarkActivity;
import com.zalmenia.kuaihaowei.activity.TableHostActivity;
import com.zalmenia.kuaihaowei.entity.CarInfo;
import com.zalmenia.kuaihaowei.entity.GoodsInfo;
import com.zalmenia.kuaihaowei.entity.ShopInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Scanner;

/** Job 8: placing an order (delivery and self-pickup) with its pickers. */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest {
	PlaceOrderActivity a;

	/** A request to the server stand-in, sent as the app sends it (form body, through the proxy). */
	static JSONObject post(String php, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://shop.example/app/testserver/" + php).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.substring(1).getBytes("UTF-8"));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	/** Signs in, sends addcart as GoodsActivity does and opens the order screen with its extras; goods: id, count. */
	static PlaceOrderActivity open(int service, String uid, String shopid, String... goods) throws Exception {
		TestSupport.serviceType(service);
		TestSupport.signIn(uid, "13800000000");
		JSONArray arr = new JSONArray();
		HashMap<String, CarInfo> car = new HashMap<String, CarInfo>();
		for (int i = 0; i < goods.length; i += 2) {
			arr.put(new JSONObject().put("goodid", goods[i]).put("goodcount", goods[i + 1]));
			GoodsInfo g = new GoodsInfo();
			g.setGoodsid(goods[i]);
			g.setGoodsName("商品" + goods[i]);
			g.setBuyNumber(Integer.parseInt(goods[i + 1]));
			car.put(goods[i], new CarInfo(0, i, g));
		}
		JSONObject r = post("addcart.php", "uid", uid, "goodsarr", arr.toString(), "servicetype", service + "", "shopid", shopid);
		ShopInfo shop = new ShopInfo();
		shop.setShopid(shopid);
		shop.setShippingfee("5");
		Bundle b = new Bundle();
		b.putSerializable("shopInfo", shop);
		b.putString("sessionid", r.getJSONObject("result").getString("sessionid"));
		b.putSerializable("shopCarMap", car);
		PlaceOrderActivity a = Robolectric.buildActivity(PlaceOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlaceOrderActivity.class).putExtras(b)).setup().get();
		TestSupport.waitLoading();
		return a;
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks a row; the picker it opens is started for real and its result handed back. */
	<T extends Activity> T start(int row, Class<T> picker) {
		a.findViewById(row).performClick();
		return Robolectric.buildActivity(picker, shadowOf(a).peekNextStartedActivityForResult().intent).setup().get();
	}

	void back(Activity picker) {
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Picks position in the MyDialogActivity that row opens. */
	void pick(int row, int position) {
		MyDialogActivity d = start(row, MyDialogActivity.class);
		ListView lv = (ListView) d.findViewById(R.id.lv_menu);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		d.findViewById(R.id.btn_submit).performClick();
		back(d);
	}

	static String day(int plus) {
		return java.time.LocalDate.now().plusDays(plus).toString();
	}

	@Test
	public void deliveryWithPickers() throws Exception {
		a = open(1, "1", "1", "101", "2");
		assertEquals("共 ￥36.00", text(R.id.tv_countprice));
		assertEquals("张三  13800000000", text(R.id.tv_phone));
		MyAddressActivity addr = start(R.id.layout_address, MyAddressActivity.class);
		TestSupport.waitLoading();
		ListView lv = (ListView) addr.findViewById(R.id.list_address);
		lv.performItemClick(null, 1, 1);
		back(addr);
		assertEquals("北京市朝阳区建国路88号", text(R.id.tv_address));
		pick(R.id.layout_songcanshijian, 0);
		assertEquals("尽快送达", text(R.id.tv_songcanshijian));
		pick(R.id.layout_zhifufangshi, 0);
		assertEquals("货到付款", text(R.id.tv_zhifufangshi));
		RemarkActivity r = start(R.id.layout_songcanbeizhu, RemarkActivity.class);
		TestSupport.waitLoading();
		r.findViewById(R.id.bt_right_txt).performClick();
		assertEquals("请填写备注信息", ShadowToast.getTextOfLatestToast());
		ViewGroup words = (ViewGroup) r.findViewById(R.id.keywordsflow);
		assertEquals(5, words.getChildCount());
		words.getChildAt(1).performClick();
		r.findViewById(R.id.bt_right_txt).performClick();
		back(r);
		assertEquals("不要香菜", text(R.id.tv_songcanbeizhu));
		MyVoucherActivity v = start(R.id.layout_daijinquan, MyVoucherActivity.class);
		TestSupport.waitLoading();
		((ListView) v.findViewById(R.id.list_waimai_voucher)).performItemClick(null, 0, 0);
		TestSupport.waitLoading();
		back(v);
		assertEquals("-￥5 共 ￥31.00", text(R.id.tv_quannumber) + " " + text(R.id.tv_countprice));
		v = start(R.id.layout_daijinquan, MyVoucherActivity.class);
		TestSupport.waitLoading();
		v.findViewById(R.id.liner_noadd).performClick();
		back(v);
		assertEquals("不使用 共 ￥36.00", text(R.id.tv_quannumber) + " " + text(R.id.tv_countprice));
		((CheckBox) a.findViewById(R.id.cb_fapiao)).setChecked(true);
		((EditText) a.findViewById(R.id.et_fapiaotou)).setText("筷好味测试公司");
		JSONObject o = submit("下单成功");
		assertEquals(TableHostActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("北京市朝阳区建国路88号|尽快送达|筷好味测试公司|36.00|待接单", o.getString("address") + "|"
				+ o.getString("sendtime") + "|" + o.getString("piao") + "|" + o.getString("orderamount") + "|" + o.getString("orderstatus"));
	}

	/** Submits; the toast must be message; then returns the server's detail of the user's newest order. */
	JSONObject submit(String message) throws Exception {
		a.findViewById(R.id.tv_makesure).performClick();
		TestSupport.waitLoading();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		if (!message.equals("下单成功")) {
			assertFalse(a.isFinishing());
			return null;
		}
		String uid = a.getSharedPreferences("user", 0).getString("uid", null);
		String id = post("orderlist.php", "uid", uid).getJSONArray("result").getJSONObject(0).getString("orderid");
		return post("orderdetail.php", "uid", uid, "orderid", id).getJSONObject("result");
	}

	@Test
	public void pickupWithPointAndRefusals() throws Exception {
		a = open(2, "1", "4", "401", "1", "403", "1");
		a.findViewById(R.id.btn_ziti).performClick();
		TestSupport.waitLoading();
		assertEquals("共 ￥43.00", text(R.id.tv_countprice));
		a.findViewById(R.id.layout_zitishijian).performClick();
		assertEquals("请先选择自提日期", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.layout_zitidian).performClick();
		assertEquals("请先选择自提区域", ShadowToast.getTextOfLatestToast());
		pick(R.id.layout_zitiriqi, 1);
		pick(R.id.layout_zitishijian, 0);
		pick(R.id.layout_zitiquyu, 1);
		pick(R.id.layout_zitidian, 0);
		assertEquals(day(1) + "|09:00-10:00|朝阳区|国贸社区自提点", text(R.id.tv_zitiriqi) + "|"
				+ text(R.id.tv_zitishijian) + "|" + text(R.id.tv_zitiquyu) + "|" + text(R.id.tv_zitidian));
		pick(R.id.layout_zitiquyu, 0);
		assertEquals("东城区|", text(R.id.tv_zitiquyu) + "|" + text(R.id.tv_zitidian));
		MyDialogActivity d = start(R.id.layout_zhifufangshi, MyDialogActivity.class);
		d.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isFinishing());
		d.findViewById(R.id.btn_cancel).performClick();
		back(d);
		assertEquals("", text(R.id.tv_zhifufangshi));
		((EditText) a.findViewById(R.id.et_name)).setText("王五");
		((EditText) a.findViewById(R.id.et_phone)).setText("13700000000");
		submit("请选择支付方式");
		pick(R.id.layout_zhifufangshi, 0);
		submit("请选择自提点");
		pick(R.id.layout_zitidian, 1);
		JSONObject o = submit("下单成功");
		assertEquals("王五|东城区 王府井社区自提点|" + day(1) + " 09:00|43.00", o.getString("name") + "|"
				+ o.getString("address") + "|" + o.getString("sendtime") + "|" + o.getString("orderamount"));
	}

	@Test
	public void dayDeliveryRefusedWithoutAddress() throws Exception {
		String phone = "135" + (10000000 + new java.util.Random().nextInt(89999999));
		post("sendauthcode.php", "phone", phone, "type", "1");
		String uid = post("register.php", "phone", phone, "password", "pw1234", "authcode", TestSupport.authCode(phone))
				.getJSONObject("result").getString("uid");
		a = open(3, uid, "6", "601", "1");
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_addaddress).getVisibility());
		a.findViewById(R.id.layout_songcanshijian).performClick();
		assertEquals("请先选择送餐日期", ShadowToast.getTextOfLatestToast());
		pick(R.id.layout_songcanriqi, 1);
		pick(R.id.layout_songcanshijian, 2);
		pick(R.id.layout_zhifufangshi, 0);
		assertEquals(day(1) + "|11:00-12:00|共 ￥30.00", text(R.id.tv_songcanriqi) + "|"
				+ text(R.id.tv_songcanshijian) + "|" + text(R.id.tv_countprice));
		submit("地址不存在");
		// 在地址页新增地址后返回：重新获取默认地址
		post("addaddress.php", "uid", uid, "name", "赵六", "phone", phone, "address", "北京市西城区金融街" + phone);
		MyAddressActivity addr = start(R.id.layout_address, MyAddressActivity.class);
		TestSupport.waitLoading();
		addr.findViewById(R.id.bt_left).performClick();
		back(addr);
		TestSupport.waitLoading();
		assertEquals("北京市西城区金融街" + phone, text(R.id.tv_address));
		JSONObject o = submit("下单成功");
		assertEquals(day(1) + " 11:00|30.00", o.getString("sendtime") + "|" + o.getString("orderamount"));
	}
}
