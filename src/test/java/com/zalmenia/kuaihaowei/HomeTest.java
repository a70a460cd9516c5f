/*
 * Drives HomeActivity under Robolectric against the server's shop data, with service 1 and a
 * Beijing fix set before each test in setUp. open builds the activity, overrides its private
 * pageSize before setup so paging can be tried with small pages, then takes the private list view.
 * shops waits for the adapter and for loading to finish, then reads shop names through the adapter
 * that wraps the headers. The tests cover the first page, load-more, pull-to-refresh, the filter
 * menus, the no-location dialog and chosen places, upgrade answers, leaving before a fix, and
 * searching by name.
 */
package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;
import static java.util.Arrays.asList;
import static org.robolectric.util.ReflectionHelpers.*;

import android.app.*;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.zalmenia.kuaihaowei.activity.*;
import com.zalmenia.kuaihaowei.entity.ShopInfo;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

/** Shops near me (HomeActivity) and the shop search. */
public class HomeTest extends TestSupport {
	/**
	 * Shop names in the order the list shows them at this location; S3 is the shop at position 2,
	 * shown as closed below.
	 */
	private static final String S1 = "老北京炸酱面馆", S2 = "意式披萨屋", S3 = "川味小厨";
	private HomeActivity home;
	private ListView list;

	@Before
	public void setUp() {
		// Each test starts with service 1 and this fix; a test that needs a failed fix calls
		// location again before opening.
		serviceType(1);
		location("39.9", "116.4", "北京市", "前门大街");
	}

	private void open(int pageSize) {
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class);
		home = controller.get();
		// The field must be set before setup(), which runs the lifecycle, so the first page
		// request already uses the small size.
		setField(home, "pageSize", pageSize);
		controller.setup();
		list = getField(home, "listView");
	}

	private ListAdapter shopAdapter() {
		// The list carries header views and a footer, so its adapter is a HeaderViewListAdapter;
		// the shops sit in the wrapped adapter, whose positions start at 0 without the headers.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private List<String> shops() {
		// The adapter is set only once the first answer arrives, so the wait comes before the
		// loading check.
		waitFor(() -> list.getAdapter() != null);
		waitLoading();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < shopAdapter().getCount(); i++) {
			names.add(((ShopInfo) shopAdapter().getItem(i)).getShopName());
		}
		return names;
	}

	private boolean footerShown() {
		// footView is the list's load-more footer; it is visible only while another page may
		// follow.
		return ((View) getField(list, "footView")).getVisibility() == View.VISIBLE;
	}

	/**
	 * Opens a filter menu shown as a PopupWindow, clicks the item at position in its lv_popmenu
	 * list, and checks that the menu's button now shows the chosen label.
	 */
	private void choose(int menu, int position, String name, int button) {
		home.findViewById(menu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ListView) popup.getContentView().findViewById(R.id.lv_popmenu)).performItemClick(null, position, position);
		assertEquals(name, text(home, button));
	}

	private static int star(View row, int id) {
		// Gives the drawable resource the star's background was created from, so a filled star and
		// an empty star can be told apart.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void homeListsShopsNearMe() {
		open(10);
		assertEquals(asList(S1, S2, S3), shops());
		assertEquals("前门大街", text(home, R.id.tv_title));
		assertTrue(((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount() > 0);
		assertEquals("全部|默认排序|全部", texts(home, R.id.btn_shopclass, R.id.btn_sort, R.id.btn_boon));
		assertFalse(footerShown());
		// 店铺行：评分星星、优惠标识、休息中
		View open = shopAdapter().getView(0, null, list), closed = shopAdapter().getView(2, null, list);
		assertEquals(View.GONE, open.findViewById(R.id.tv_onbussiness).getVisibility());
		assertEquals(View.VISIBLE, closed.findViewById(R.id.tv_onbussiness).getVisibility());
		// On the closed shop star3 is filled and star4 is empty, so its rating shows three stars.
		assertEquals(R.drawable.icon_star, star(closed, R.id.star3));
		assertEquals(R.drawable.icon_star_kong, star(closed, R.id.star4));
		// Item positions count the header views, so headers + 1 is the second shop, whose id is
		// "2".
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		assertEquals("2", ((ShopInfo) nextStarted(home, GoodsActivity.class).getSerializableExtra("shopInfo")).getShopid());
		click(home, R.id.bt_right_img);
		Intent search = nextStarted(home, SearchShopActivity.class);
		// The search screen gets the current coordinates as string extras.
		assertEquals("39.9,116.4", search.getStringExtra("latitude") + "," + search.getStringExtra("longitude"));
	}

	@Test
	public void loadMoreAndPullToRefresh() {
		// With pageSize 2 the three shops span two pages: page one shows S1 and S2 and leaves the
		// footer visible.
		open(2);
		assertEquals(asList(S1, S2), shops());
		assertTrue(footerShown());
		((View) getField(list, "footView")).performClick();
		assertEquals(asList(S1, S2, S3), shops());
		assertFalse(footerShown());
		// 下拉超过头部高度后松开：从第一页重新加载
		long time = SystemClock.uptimeMillis();
		// Pull-to-refresh is simulated with raw touch events: down at y 10, a move every 30 px up
		// to 900, then up, far past the header height.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 900; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 10, 900, 0));
		// The refresh drops the appended page, so the list is back to two shops with the footer
		// shown, and the last-updated label has been set.
		assertEquals(asList(S1, S2), shops());
		assertTrue(footerShown());
		assertTrue(((TextView) getField(list, "lastUpdatedTextView")).getText().toString().startsWith("最近更新:"));
	}

	@Test
	public void menusReloadFromPageOneWithTheirFilter() {
		open(2);
		assertEquals(asList(S1, S2), shops());
		// Class position 1 keeps S1 and S3, and with pageSize 2 both fit on page one.
		choose(R.id.layout_shopclass, 1, "中餐", R.id.btn_shopclass);
		assertEquals(asList(S1, S3), shops());
		// Sort position 4 puts S3 ahead of S1 while the class filter stays in force.
		choose(R.id.layout_sort, 4, "起送价最低", R.id.btn_sort);
		assertEquals(asList(S3, S1), shops());
		// Position 4 of the third menu leaves only S1, with both earlier filters still applied.
		choose(R.id.layout_boon, 4, "免运费", R.id.btn_boon);
		assertEquals(asList(S1), shops());
	}

	private void place(String latitude, String longitude, String address) {
		// Checks that MyLocationActivity was started for a result with request code 123, answers
		// it with RESULT_OK and the given place, and checks that the title shows the address.
		ShadowActivity.IntentForResult chosen = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MyLocationActivity.class.getName(), chosen.intent.getComponent().getClassName());
		assertEquals(123, chosen.requestCode);
		shadowOf(home).receiveResult(chosen.intent, Activity.RESULT_OK, new Intent()
				.putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("address", address));
		assertEquals(address, text(home, R.id.tv_title));
	}

	@Test
	public void noFixDialogChosenPlacesAndNoShopView() {
		// Two failed fixes in turn: coordinates with no city, then no coordinates at all; each
		// opening must bring up the dialog.
		for (String latitude : new String[] {"39.9", null}) {
			// 有经纬度而没有城市也算定位失败
			location(latitude, latitude == null ? null : "116.4", null, null);
			open(10);
			// mDialog is the no-location dialog; the loop waits for it before trying the next
			// case.
			waitFor(() -> getField(home, "mDialog") != null);
		}
		Dialog dialog = (Dialog) getField(home, "mDialog");
		assertTrue(dialog.isShowing());
		// Without a location the search button only toasts and starts nothing.
		assertEquals("请选择地址", toast(home, R.id.bt_right_img));
		assertNull(shadowOf(home).getNextStartedActivity());
		// The manual option in the dialog opens the place picker; the answer closes the dialog and
		// loads the shops near the Shanghai coordinates.
		dialog.findViewById(R.id.tv_shoudongdingwei).performClick();
		place("31.2304", "121.4737", "南京东路");
		assertFalse(dialog.isShowing());
		assertEquals(asList("上海本帮菜馆"), shops());
		// 附近没有商户：显示无商户页；再选地址后恢复列表
		click(home, R.id.tv_title);
		place("30.0", "100.0", "无名路");
		// tv_noresult exists only while the no-shops page is shown; choosing a place that has
		// shops removes it again.
		waitFor(() -> home.findViewById(R.id.tv_noresult) != null);
		assertTrue(text(home, R.id.tv_noresult).startsWith("当前位置附近没有外卖商户"));
		click(home, R.id.tv_title);
		place("39.9", "116.4", "王府井");
		assertEquals(asList(S1, S2, S3), shops());
		assertNull(home.findViewById(R.id.tv_noresult));
	}

	@Test
	public void upgradeAnswerInsteadOfTheLists() {
		open(10);
		assertEquals(asList(S1, S2, S3), shops());
		// 版本太低：服务器回101，只显示升级对话框，列表不变
		versionName("0.9");
		// Clearing the dialog record first makes the wait below see only a dialog shown after this
		// point.
		ShadowAlertDialog.reset();
		click(home, R.id.tv_title);
		place("31.2304", "121.4737", "南京东路");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The upgrade answer leaves the three earlier shops in the list.
		assertEquals(3, shopAdapter().getCount());
		// 打开时图片和菜单也回101：两个升级对话框
		ShadowDialog.reset();
		open(10);
		// Only AlertDialogs are counted, and the reset above limits the count to this opening.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count() == 2);
		assertEquals("客户端版本太低，升级之后才能继续使用",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void leavingBeforeTheFixLocatesAgainOnReturn() throws Exception {
		// Built step by step instead of with open(), so the test can pause before the location
		// answer arrives; pageSize keeps its default.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).create().start().resume();
		home = controller.get();
		list = getField(home, "listView");
		// 菜单到了就开始定位；定位结果到达之前离开
		stepUntil(() -> "全部".equals(text(home, R.id.btn_shopclass)));
		controller.pause().stop();
		idle();
		// After idling while stopped the list still has no adapter; only the restart below leads
		// to the shops being loaded.
		assertNull(list.getAdapter());
		controller.restart().resume();
		assertEquals(asList(S1, S2, S3), shops());
	}

	@Test
	public void searchShopsByName() {
		// Launched with the coordinate extras that the home screen passes.
		SearchShopActivity search = launch(SearchShopActivity.class,
				new Intent().putExtra("latitude", "39.9").putExtra("longitude", "116.4"));
		ListView found = (ListView) search.findViewById(R.id.lv_shop);
		// An empty name and a whitespace-only name get the same refusal.
		for (String blank : new String[] {"", "  "}) {
			type(search, R.id.eidt_shopname, blank);
			assertEquals("门店名称不能为空", toast(search, R.id.btn_search));
		}
		type(search, R.id.eidt_shopname, "寿司");
		click(search, R.id.btn_search);
		waitForToast("没有找到相关商户");
		// 输入即搜索，不按 搜索
		type(search, R.id.eidt_shopname, "披萨");
		// Typing alone starts the search; one shop matches, and clicking it opens that shop's
		// goods.
		waitFor(() -> found.getAdapter() != null);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		assertEquals(S2, ((ShopInfo) nextStarted(search, GoodsActivity.class).getSerializableExtra("shopInfo")).getShopName());
	}
}
