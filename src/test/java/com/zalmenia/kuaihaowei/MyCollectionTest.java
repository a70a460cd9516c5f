package com.zalmenia.kuaihaowei;

import static com.zalmenia.kuaihaowei.TestSupport.waitLoading;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.GoodsActivity;
import com.zalmenia.kuaihaowei.activity.LoginActivity;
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
	private Activity activity;
	private ActivityController<MyCollectionActivity> controller;

	@Before
	public void setUp() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
		// a new user who collected shop 2 (外卖) and shop 5 (准成品)
		String uid = GoodsTest.newUser();
		GoodsTest.call("shopcollection.php", "shopid=2&uid=" + uid);
		GoodsTest.call("shopcollection.php", "shopid=5&uid=" + uid);
	}

	private void open(int servicetype) {
		TestSupport.serviceType(servicetype);
		controller = Robolectric.buildActivity(MyCollectionActivity.class).setup();
		activity = controller.get();
		waitLoading();
	}

	private String shopIds() {
		ListView list = activity.findViewById(R.id.list_shop);
		String ids = ""; // the list is out of the window while the empty view shows
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			ids += ((ShopInfo) list.getAdapter().getItem(i)).getShopid();
		}
		return ids;
	}

	private void tab(int id) {
		activity.findViewById(id).performClick();
		waitLoading();
	}

	private int storedType() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("servicetype", 0).getInt("servicetype", -1);
	}

	@Test
	public void signInThenTabsThenShop() {
		String phone = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("phone", null);
		String uid = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("uid", null);
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().clear().commit();
		open(0);
		assertEquals("登录/注册", ((TextView) activity.findViewById(R.id.btn_noresult)).getText().toString());
		assertEquals(1, storedType());
		activity.findViewById(R.id.btn_noresult).performClick();
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		controller.pause().stop();
		TestSupport.signIn(uid, phone);
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
		controller.restart().resume();
		waitLoading();
		assertEquals("2", shopIds());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.liner_tabar).getVisibility());

		tab(R.id.btn_zcp);
		assertEquals("5", shopIds());
		assertEquals(2, storedType());
		// back from a shop opened here: the chosen tab stays
		controller.pause().stop().restart().resume();
		waitLoading();
		assertEquals("5", shopIds());
		assertEquals(2, storedType());
		tab(R.id.btn_bcp);
		assertEquals("", shopIds());
		assertEquals("您现在还没有收藏商户", ((TextView) activity.findViewById(R.id.tv_noresult)).getText().toString());
		assertEquals(3, storedType());
		tab(R.id.btn_waimai);
		assertEquals("2", shopIds());
		assertEquals(1, storedType());

		ListView list = activity.findViewById(R.id.list_shop);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent goods = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("2", ((ShopInfo) goods.getSerializableExtra("shopInfo")).getShopid());
	}

	@Test
	public void serviceChosenHidesTabs() {
		open(2);
		assertEquals(View.GONE, activity.findViewById(R.id.liner_tabar).getVisibility());
		assertEquals("5", shopIds());
		open(3);
		assertEquals("您现在还没有收藏商户", ((TextView) activity.findViewById(R.id.tv_noresult)).getText().toString());
	}
}
