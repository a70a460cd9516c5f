/*
 * Tests MyCollectionActivity for one new user who, in setUp, collects one service-1 shop and one
 * service-2 shop through shopcollection.php. open stores the service type, sets up the activity
 * and waits for loading. shown returns the listed shop ids joined together, or the no-result text,
 * so "2", "5" or a message can be compared directly. tab clicks a service tab and checks both the
 * list and the servicetype saved in shared preferences.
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
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

/** Collected shops per service. */
public class MyCollectionTest extends TestSupport {
	private ActivityController<MyCollectionActivity> controller;
	private Activity collection;
	/**
	 * The user created in setUp, used later to sign in.
	 */
	private String uid;

	@Before
	public void setUp() throws Exception {
		// a new user who collected shop 2 (外卖) and shop 5 (准成品)
		uid = newUser();
		post("shopcollection.php", "shopid", "2", "uid", uid);
		post("shopcollection.php", "shopid", "5", "uid", uid);
	}

	private void open(int servicetype) {
		serviceType(servicetype);
		// The controller is kept so that tests can pause, stop, restart and resume the screen.
		controller = Robolectric.buildActivity(MyCollectionActivity.class).setup();
		collection = controller.get();
		waitLoading();
	}

	/** The listed shops, or the text shown instead of the list. */
	private String shown() {
		ListView list = collection.findViewById(R.id.list_shop);
		// When there is nothing to list, the list view is absent and tv_noresult is shown instead.
		if (list == null) {
			return text(collection, R.id.tv_noresult);
		}
		String ids = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids += ((ShopInfo) list.getAdapter().getItem(i)).getShopid();
		}
		return ids;
	}

	private void tab(int id, String shops, int servicetype) {
		click(collection, id);
		waitLoading();
		assertEquals(shops, shown());
		assertEquals(servicetype, collection.getSharedPreferences("servicetype", 0).getInt("servicetype", -1));
	}

	@Test
	public void signInThenTabsThenShop() {
		// Null for uid and phone leaves the user signed out.
		signIn(null, null);
		open(0);
		assertEquals("您现在还没有登录,登录后查看收藏", shown());
		click(collection, R.id.btn_noresult);
		Intent login = shadowOf(collection).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The screen is stopped before signing in and handing back the login result, then
		// restarted, the way it would be on return from the login screen; it then loads this
		// user's collection.
		controller.pause().stop();
		signIn(uid, "13700000000");
		shadowOf(collection).receiveResult(login, Activity.RESULT_OK, new Intent());
		controller.restart().resume();
		waitLoading();
		assertEquals("2", shown());
		// With service type 0 the tab bar is shown.
		assertEquals(View.VISIBLE, visibility(collection, R.id.liner_tabar));

		tab(R.id.btn_zcp, "5", 2);
		controller.pause().stop().restart().resume(); // back from a shop: the chosen tab stays
		waitLoading();
		assertEquals("5", shown());
		// The user has no service-3 collection, so the message shows, while the tab still saves 3.
		tab(R.id.btn_bcp, "您现在还没有收藏商户", 3);
		tab(R.id.btn_waimai, "2", 1);

		((ListView) collection.findViewById(R.id.list_shop)).performItemClick(null, 0, 0);
		Intent goods = nextStarted(collection, GoodsActivity.class);
		assertEquals("2", ((ShopInfo) goods.getSerializableExtra("shopInfo")).getShopid());
	}

	@Test
	public void serviceChosenHidesTabs() {
		// With service 2 chosen, the tabs are hidden and only that service's shop, 5, is listed.
		open(2);
		assertEquals(View.GONE, visibility(collection, R.id.liner_tabar));
		assertEquals("5", shown());
	}
}
