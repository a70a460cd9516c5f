/*
 * Checks ShopDetailActivity against the shop data the server returns. setUp signs out (null uid
 * and phone) and selects service 1. open waits until tv_name is filled unless the shop is not
 * expected to load. Collecting goes through bt_right_img, and its background resource tells
 * collected from not collected. MyCollectionActivity is relaunched to confirm that the list
 * changed.
 */
package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalmenia.kuaihaowei.activity.*;
import com.zalmenia.kuaihaowei.entity.ShopInfo;

import org.junit.*;
import org.robolectric.shadows.ShadowToast;

/** A shop's details; collecting it. */
public class ShopDetailTest extends TestSupport {
	private Activity shop;

	@Before
	public void setUp() {
		signIn(null, null);
		serviceType(1);
	}

	private void open(String shopid, boolean loaded) {
		shop = launch(ShopDetailActivity.class, new Intent().putExtra("shopid", shopid));
		// When loaded is false the condition holds at once, so only one idle runs and the request
		// may still be pending.
		waitFor(() -> !loaded || text(shop, R.id.tv_name).length() > 0);
	}

	private int background(int id) {
		// getCreatedFromResId returns the drawable's resource id, so the assertions compare
		// R.drawable values rather than images.
		return shadowOf(shop.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void collect(String toast) {
		shop.findViewById(R.id.bt_right_img).performClick();
		waitForToast(toast);
	}

	private Activity collected() {
		Activity list = launch(MyCollectionActivity.class);
		waitLoading();
		return list;
	}

	@Test
	public void showsShopAndCollects() throws Exception {
		// A fresh account starts with an empty collection, which is why exactly one entry is
		// expected afterwards.
		newUser();
		open("1", true);
		assertEquals("老北京炸酱面馆| 营业中 |￥20", texts(shop, R.id.tv_name, R.id.tv_onbusiness, R.id.tv_startprice));
		assertEquals(R.drawable.icon_star, background(R.id.star5));
		assertEquals("满30减5元|满50免配送费|可开具发票", texts(shop, R.id.tv_jian, R.id.tv_mian, R.id.tv_piao));
		assertEquals(R.drawable.icon_shoucang2, background(R.id.bt_right_img));

		collect("收藏成功");
		assertEquals(R.drawable.icon_shoucang, background(R.id.bt_right_img));
		ListView list = collected().findViewById(R.id.list_shop);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1", ((ShopInfo) list.getAdapter().getItem(0)).getShopid());

		// A newly launched detail screen still shows the collected icon, so the state holds across
		// reopening.
		open("1", true);
		assertEquals(R.drawable.icon_shoucang, background(R.id.bt_right_img));
		collect("取消收藏成功");
		assertEquals(R.drawable.icon_shoucang2, background(R.id.bt_right_img));
		assertEquals("您现在还没有收藏商户", text(collected(), R.id.tv_noresult));
	}

	@Test
	public void closedShopSignedOutAndUnknownShop() {
		open("3", true);
		assertEquals(" 休息中 ", text(shop, R.id.tv_onbusiness));
		assertEquals(R.drawable.icon_star, background(R.id.star3));
		assertEquals(R.drawable.icon_star_kong, background(R.id.star4));
		assertEquals(View.INVISIBLE, visibility(shop, R.id.tv_pmtime));
		assertEquals(View.GONE, visibility(shop, R.id.tv_mian));

		// setUp left the user signed out, so collecting asks for login.
		collect("请先登录");
		nextStarted(shop, LoginActivity.class);

		open("99", false);
		waitForToast("商户不存在");
		assertEquals("", text(shop, R.id.tv_name));
		// 没有商户详情时收藏什么也不做
		signIn("1", "13800000000");
		ShadowToast.reset();
		click(shop, R.id.bt_right_img);
		assertNull(ShadowToast.getLatestToast());
	}
}
