package com.zalmenia.kuaihaowei;

import static com.zalmenia.kuaihaowei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.MyCollectionActivity;
import com.zalmenia.kuaihaowei.activity.ShopDetailActivity;
import com.zalmenia.kuaihaowei.entity.ShopInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopDetailTest {
	private Activity activity;

	@Before
	public void setUp() {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().clear().commit();
		TestSupport.serviceType(1);
	}

	private void open(String shopid, boolean loaded) {
		activity = Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("shopid", shopid)).setup().get();
		waitFor(() -> !loaded || text(R.id.tv_name).length() > 0);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int background(int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void collect(String toast) {
		activity.findViewById(R.id.bt_right_img).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private Activity collected() {
		Activity list = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		TestSupport.waitLoading();
		return list;
	}

	@Test
	public void showsShopAndCollects() throws Exception {
		TestSupport.newUser();
		open("1", true);
		assertEquals("老北京炸酱面馆", text(R.id.tv_name));
		assertEquals(" 营业中 ", text(R.id.tv_onbusiness));
		assertEquals("￥20", text(R.id.tv_startprice));
		assertEquals(R.drawable.icon_star, background(R.id.star5));
		assertEquals("满30减5元", text(R.id.tv_jian));
		assertEquals("满50免配送费", text(R.id.tv_mian));
		assertEquals("可开具发票", text(R.id.tv_piao));
		assertEquals(R.drawable.icon_shoucang2, background(R.id.bt_right_img));

		collect("收藏成功");
		assertEquals(R.drawable.icon_shoucang, background(R.id.bt_right_img));
		ListView list = collected().findViewById(R.id.list_shop);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1", ((ShopInfo) list.getAdapter().getItem(0)).getShopid());

		open("1", true);
		assertEquals(R.drawable.icon_shoucang, background(R.id.bt_right_img));
		collect("取消收藏成功");
		assertEquals(R.drawable.icon_shoucang2, background(R.id.bt_right_img));
		TextView empty = collected().findViewById(R.id.tv_noresult);
		assertEquals("您现在还没有收藏商户", empty.getText().toString());
	}

	@Test
	public void closedShopSignedOutAndUnknownShop() {
		open("3", true);
		assertEquals(" 休息中 ", text(R.id.tv_onbusiness));
		assertEquals(R.drawable.icon_star, background(R.id.star3));
		assertEquals(R.drawable.icon_star_kong, background(R.id.star4));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_pmtime).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_mian).getVisibility());

		collect("请先登录");
		assertEquals(".activity.LoginActivity", GoodsTest.name(GoodsTest.next(activity)));

		open("99", false);
		waitFor(() -> "商户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(R.id.tv_name));
	}
}
