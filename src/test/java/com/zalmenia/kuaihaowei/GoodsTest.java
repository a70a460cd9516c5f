package com.zalmenia.kuaihaowei;

import static com.zalmenia.kuaihaowei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.GoodsActivity;
import com.zalmenia.kuaihaowei.activity.LoginActivity;
import com.zalmenia.kuaihaowei.activity.PlaceOrderActivity;
import com.zalmenia.kuaihaowei.activity.ShopDetailActivity;
import com.zalmenia.kuaihaowei.entity.ShopInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	private GoodsActivity activity;

	@Before
	public void setUp() {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
		TestSupport.serviceType(1);
	}

	/** The server stand-in's answer to an endpoint called with the given query. */
	static String call(String endpoint, String query) throws Exception {
		URL url = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/app/testserver/" + endpoint + "?" + query);
		try (InputStream in = url.openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** A shop as HomeActivity gets it: a row of the server's getshoplist answer, parsed by ShopInfo. */
	static ShopInfo shop(int servicetype, String shopid) throws Exception {
		for (ShopInfo s : ShopInfo.parseShopList(call("getshoplist.php", "pagesize=20&lat=39.9&lng=116.4&servicetype=" + servicetype))) {
			if (s.getShopid().equals(shopid)) {
				return s;
			}
		}
		throw new AssertionError("no shop " + shopid);
	}

	/** Registers a new user with a random phone and signs them in; returns the uid. */
	static String newUser() throws Exception {
		String phone = "137" + (10000000 + new java.util.Random().nextInt(89999999));
		call("sendauthcode.php", "type=1&phone=" + phone);
		String answer = call("register.php", "password=abc123&phone=" + phone + "&authcode=" + TestSupport.authCode(phone));
		String uid = new org.json.JSONObject(answer).getJSONObject("result").getString("uid");
		TestSupport.signIn(uid, phone);
		return uid;
	}

	static Intent intent(Class<?> cls, ShopInfo shopInfo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shopInfo", shopInfo);
		intent.putExtras(bundle);
		return intent;
	}

	private void open(String shopid) throws Exception {
		activity = Robolectric.buildActivity(GoodsActivity.class, intent(GoodsActivity.class, shop(1, shopid))).setup().get();
		waitFor(() -> goods().getAdapter() != null);
	}

	private ListView goods() {
		return activity.findViewById(R.id.lv_goods);
	}

	private View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private void click(View parent, int id) {
		parent.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void cartFromListToOrder() throws Exception {
		open("1");
		View bar = activity.findViewById(R.id.parent);
		assertEquals("20元起送", text(bar, R.id.tv_makesure));
		assertEquals("购物车是空的", text(bar, R.id.tv_countprice));
		assertEquals("卖完了", text(row(goods(), 3), R.id.tv_goodsnum));
		assertEquals(View.GONE, row(goods(), 3).findViewById(R.id.jiahao).getVisibility());
		click(row(goods(), 1), R.id.jiahao);
		assertEquals("20元起送", text(bar, R.id.tv_makesure));
		assertFalse(bar.findViewById(R.id.tv_makesure).isEnabled());
		click(row(goods(), 5), R.id.jiahao);
		assertEquals("选好了", text(bar, R.id.tv_makesure));
		assertEquals("共 ￥26.0", text(bar, R.id.tv_countprice));
		assertEquals("2", text(bar, R.id.yuan));
		assertEquals("1", text(row(goods(), 5), R.id.tv_goodsnum));
		assertEquals("小菜(1)", text(row(goods(), 4), R.id.tv_goodsitem_title));
		ListView classes = activity.findViewById(R.id.lv_goodsclass);
		assertEquals("招牌面食(1)", text(row(classes, 0), R.id.tv_classname));

		// 选好了 without login: LoginActivity; with login: addcart, then PlaceOrderActivity
		click(bar, R.id.tv_makesure);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		TestSupport.signIn("1", "13800000000");
		click(bar, R.id.tv_makesure);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlaceOrderActivity.class.getName(), order.getComponent().getClassName());
		assertNotNull(order.getStringExtra("sessionid"));
		assertEquals("1", ((ShopInfo) order.getSerializableExtra("shopInfo")).getShopid());

		click(bar, R.id.bt_right_txt);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("shopid"));
	}

	@Test
	public void cartListAndBigPictureChangeCounts() throws Exception {
		open("1");
		View bar = activity.findViewById(R.id.parent);
		click(bar, R.id.che);
		assertEquals("购物车是空的", ShadowToast.getTextOfLatestToast());
		click(row(goods(), 6), R.id.iv_goodsimg);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View big = pop.getContentView();
		assertEquals("卤水豆腐", text(big, R.id.tv_pop_goodsname));
		click(big, R.id.iv_pop_jiahao);
		click(big, R.id.iv_pop_jiahao);
		click(big, R.id.iv_pop_jiahao);
		click(big, R.id.iv_pop_jianhao);
		assertEquals("2", text(big, R.id.tv_pop_goodsnum));
		assertEquals("共 ￥13.0", text(bar, R.id.tv_countprice));
		assertEquals("20元起送", text(bar, R.id.tv_makesure));
		click(big, R.id.btn_closewindow);
		assertFalse(pop.isShowing());
		assertEquals("2", text(row(goods(), 6), R.id.tv_goodsnum));

		click(bar, R.id.che);
		ListView cart = activity.findViewById(R.id.lv_carlist);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_carlist).getVisibility());
		assertEquals("￥ 13.0", text(row(cart, 0), R.id.tv_caritem_count));
		click(row(cart, 0), R.id.iv_caritem_jiahao);
		assertEquals("20元起送", text(bar, R.id.tv_makesure));
		click(row(cart, 0), R.id.iv_caritem_jiahao);
		assertEquals("选好了", text(bar, R.id.tv_makesure));
		assertEquals("4", text(row(cart, 0), R.id.tv_caritem_goodsnum));
		assertEquals("小菜(4)", text(row(goods(), 4), R.id.tv_goodsitem_title));
		for (int i = 0; i < 4; i++) {
			click(row(cart, 0), R.id.iv_caritem_jianhao);
		}
		assertEquals("购物车是空的", text(bar, R.id.tv_countprice));
		assertEquals(View.GONE, activity.findViewById(R.id.layout_carlist).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.yuan).getVisibility());
		assertEquals("小菜", text(row(goods(), 4), R.id.tv_goodsitem_title));
	}

	@Test
	public void discountClosedShopAndClassScroll() throws Exception {
		open("2");
		View bar = activity.findViewById(R.id.parent);
		assertEquals("折扣价(9.0折):", text(bar, R.id.tv_zhekou));
		click(row(goods(), 1), R.id.jiahao);
		assertEquals("共 ￥43.2", text(bar, R.id.tv_countprice));
		assertEquals("选好了", text(bar, R.id.tv_makesure));
		click(bar, R.id.che);
		assertEquals("￥48.0", text(bar, R.id.tv_yuanjia));
		assertEquals("￥43.2", text(bar, R.id.tv_zhekoujia));

		// a short list, so that the class row can come to the top
		goods().getLayoutParams().height = 100;
		goods().requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		ListView classes = activity.findViewById(R.id.lv_goodsclass);
		classes.performItemClick(row(classes, 1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, goods().getFirstVisiblePosition());
		assertEquals(activity.getResources().getColor(R.color.orange), ((TextView) row(classes, 1).findViewById(R.id.tv_classname)).getCurrentTextColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) row(classes, 0).findViewById(R.id.tv_classname).getBackground()).getColor());

		open("3");
		bar = activity.findViewById(R.id.parent);
		assertEquals("休息中", text(bar, R.id.tv_makesure));
		assertFalse(bar.findViewById(R.id.tv_makesure).isEnabled());
		assertEquals(View.GONE, row(goods(), 1).findViewById(R.id.jiahao).getVisibility());
	}
}
