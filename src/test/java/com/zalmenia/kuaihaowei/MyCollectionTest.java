package com.zalmenia.kuaihaowei;

import static com.zalmenia.kuaihaowei.TestSupport.waitLoading;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.MyCollectionActivity;
import com.zalmenia.kuaihaowei.entity.ShopInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {
	private ActivityController<MyCollectionActivity> controller;
	private Activity activity;
	private String uid;

	@Before
	public void setUp() throws Exception {
		// a new user who collected shop 2 (外卖) and shop 5 (准成品)
		uid = TestSupport.newUser();
		TestSupport.post("shopcollection.php", "shopid", "2", "uid", uid);
		TestSupport.post("shopcollection.php", "shopid", "5", "uid", uid);
	}

	private void open(int servicetype) {
		TestSupport.serviceType(servicetype);
		controller = Robolectric.buildActivity(MyCollectionActivity.class).setup();
		activity = controller.get();
		waitLoading();
	}

	/** The listed shops, or the text shown instead of the list. */
	private String shown() {
		ListView list = activity.findViewById(R.id.list_shop);
		if (list == null) {
			return ((TextView) activity.findViewById(R.id.tv_noresult)).getText().toString();
		}
		String ids = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids += ((ShopInfo) list.getAdapter().getItem(i)).getShopid();
		}
		return ids;
	}

	private void tab(int id, String shops, int servicetype) {
		activity.findViewById(id).performClick();
		waitLoading();
		assertEquals(shops, shown());
		assertEquals(servicetype, RuntimeEnvironment.getApplication().getSharedPreferences("servicetype", 0).getInt("servicetype", -1));
	}

	@Test
	public void signInThenTabsThenShop() {
		TestSupport.signIn(null, null);
		open(0);
		assertEquals("您现在还没有登录,登录后查看收藏", shown());
		activity.findViewById(R.id.btn_noresult).performClick();
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(".activity.LoginActivity", GoodsTest.name(login));
		controller.pause().stop();
		TestSupport.signIn(uid, "13700000000");
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
		controller.restart().resume();
		waitLoading();
		assertEquals("2", shown());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.liner_tabar).getVisibility());

		tab(R.id.btn_zcp, "5", 2);
		controller.pause().stop().restart().resume(); // back from a shop: the chosen tab stays
		waitLoading();
		assertEquals("5", shown());
		tab(R.id.btn_bcp, "您现在还没有收藏商户", 3);
		tab(R.id.btn_waimai, "2", 1);

		ListView list = activity.findViewById(R.id.list_shop);
		list.performItemClick(null, 0, 0);
		Intent goods = GoodsTest.next(activity);
		assertEquals(".activity.GoodsActivity", GoodsTest.name(goods));
		assertEquals("2", ((ShopInfo) goods.getSerializableExtra("shopInfo")).getShopid());
	}

	@Test
	public void serviceChosenHidesTabs() {
		open(2);
		assertEquals(View.GONE, activity.findViewById(R.id.liner_tabar).getVisibility());
		assertEquals("5", shown());
	}
}
