package com.zalmenia.kuaihaowei;

import static com.zalmenia.kuaihaowei.TestSupport.location;
import static com.zalmenia.kuaihaowei.TestSupport.waitFor;
import static com.zalmenia.kuaihaowei.TestSupport.waitLoading;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.GoodsActivity;
import com.zalmenia.kuaihaowei.activity.HomeActivity;
import com.zalmenia.kuaihaowei.activity.MyLocationActivity;
import com.zalmenia.kuaihaowei.activity.SearchShopActivity;
import com.zalmenia.kuaihaowei.entity.ShopInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Jobs 3 (shops near me, HomeActivity) and 5 (shop search). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private static final String S1 = "老北京炸酱面馆", S2 = "意式披萨屋", S3 = "川味小厨";
	private HomeActivity home;
	private ListView list;

	@Before
	public void setUp() {
		TestSupport.serviceType(1);
		location("39.9", "116.4", "北京市", "前门大街");
	}

	@After
	public void tearDown() {
		location(null, null, null, null);
	}

	private void open(int pageSize) throws Exception {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
		home = controller.get();
		field(home, "pageSize").setInt(home, pageSize);
		controller.setup();
		list = (ListView) get(home, "listView");
	}

	private static Field field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private static Object get(Object owner, String name) {
		try {
			return field(owner, name).get(owner);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private List<String> shops() {
		waitFor(() -> list.getAdapter() != null);
		waitLoading();
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((ShopInfo) adapter.getItem(i)).getShopName());
		}
		return names;
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean footerShown() {
		return ((View) get(list, "footView")).getVisibility() == View.VISIBLE;
	}

	private void choose(int menu, int position, String name, int button) {
		home.findViewById(menu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ListView) popup.getContentView().findViewById(R.id.lv_popmenu)).performItemClick(null, position, position);
		assertEquals(name, text(home, button));
	}

	private static int star(View row, int id) {
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private ShopInfo openedShop(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsActivity.class.getName(), intent.getComponent().getClassName());
		return (ShopInfo) intent.getSerializableExtra("shopInfo");
	}

	@Test
	public void homeListsShopsNearMe() throws Exception {
		open(10);
		assertEquals(asList(S1, S2, S3), shops());
		assertEquals("前门大街", text(home, R.id.tv_title));
		assertTrue(((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount() > 0);
		assertEquals("全部", text(home, R.id.btn_shopclass));
		assertEquals("默认排序", text(home, R.id.btn_sort));
		assertEquals("全部", text(home, R.id.btn_boon));
		assertTrue(!footerShown());
		// 店铺行：评分星星、优惠标识、休息中
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View open = adapter.getView(0, null, list), closed = adapter.getView(2, null, list);
		assertEquals(View.GONE, open.findViewById(R.id.tv_onbussiness).getVisibility());
		assertEquals(View.VISIBLE, closed.findViewById(R.id.tv_onbussiness).getVisibility());
		assertEquals(R.drawable.icon_star, star(closed, R.id.star3));
		assertEquals(R.drawable.icon_star_kong, star(closed, R.id.star4));
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		assertEquals("2", openedShop(home).getShopid());
		home.findViewById(R.id.bt_right_img).performClick();
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchShopActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("39.9,116.4", search.getStringExtra("latitude") + "," + search.getStringExtra("longitude"));
	}

	@Test
	public void loadMoreAndPullToRefresh() throws Exception {
		open(2);
		assertEquals(asList(S1, S2), shops());
		assertTrue(footerShown());
		((View) get(list, "footView")).performClick();
		assertEquals(asList(S1, S2, S3), shops());
		assertTrue(!footerShown());
		// 下拉超过头部高度后松开：从第一页重新加载
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 900; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 900, 0));
		assertEquals(asList(S1, S2), shops());
		assertTrue(footerShown());
		assertTrue(((TextView) get(list, "lastUpdatedTextView")).getText().toString().startsWith("最近更新:"));
	}

	@Test
	public void menusReloadFromPageOneWithTheirFilter() throws Exception {
		open(2);
		assertEquals(asList(S1, S2), shops());
		choose(R.id.layout_shopclass, 1, "中餐", R.id.btn_shopclass);
		assertEquals(asList(S1, S3), shops());
		choose(R.id.layout_sort, 4, "起送价最低", R.id.btn_sort);
		assertEquals(asList(S3, S1), shops());
		choose(R.id.layout_boon, 4, "免运费", R.id.btn_boon);
		assertEquals(asList(S1), shops());
	}

	private void place(String latitude, String longitude, String address) {
		ShadowActivity.IntentForResult chosen = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MyLocationActivity.class.getName(), chosen.intent.getComponent().getClassName());
		assertEquals(123, chosen.requestCode);
		shadowOf(home).receiveResult(chosen.intent, Activity.RESULT_OK, new Intent()
				.putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("address", address));
		assertEquals(address, text(home, R.id.tv_title));
	}

	@Test
	public void noFixDialogChosenPlacesAndNoShopView() throws Exception {
		for (String latitude : new String[] {"39.9", null}) {
			// 有经纬度而没有城市也算定位失败
			location(latitude, latitude == null ? null : "116.4", null, null);
			open(10);
			waitFor(() -> get(home, "mDialog") != null);
		}
		Dialog dialog = (Dialog) get(home, "mDialog");
		assertTrue(dialog.isShowing());
		home.findViewById(R.id.bt_right_img).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		dialog.findViewById(R.id.tv_shoudongdingwei).performClick();
		place("31.2304", "121.4737", "南京东路");
		assertTrue(!dialog.isShowing());
		assertEquals(asList("上海本帮菜馆"), shops());
		// 附近没有商户：显示无商户页；再选地址后恢复列表
		home.findViewById(R.id.tv_title).performClick();
		place("30.0", "100.0", "无名路");
		waitFor(() -> home.findViewById(R.id.tv_noresult) != null);
		assertTrue(text(home, R.id.tv_noresult).startsWith("当前位置附近没有外卖商户"));
		home.findViewById(R.id.tv_title).performClick();
		place("39.9", "116.4", "王府井");
		assertEquals(asList(S1, S2, S3), shops());
		assertNull(home.findViewById(R.id.tv_noresult));
	}

	@Test
	public void searchShopsByName() {
		SearchShopActivity search = Robolectric.buildActivity(SearchShopActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), SearchShopActivity.class)
				.putExtra("latitude", "39.9").putExtra("longitude", "116.4")).setup().get();
		EditText name = (EditText) search.findViewById(R.id.eidt_shopname);
		ListView found = (ListView) search.findViewById(R.id.lv_shop);
		for (String blank : new String[] {"", "  "}) {
			name.setText(blank);
			search.findViewById(R.id.btn_search).performClick();
			assertEquals("门店名称不能为空", ShadowToast.getTextOfLatestToast());
		}
		name.setText("寿司");
		search.findViewById(R.id.btn_search).performClick();
		waitFor(() -> "没有找到相关商户".equals(ShadowToast.getTextOfLatestToast()));
		name.setText("披萨");
		search.findViewById(R.id.btn_search).performClick();
		waitFor(() -> found.getAdapter() != null);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		assertEquals(S2, openedShop(search).getShopName());
	}
}
