/*
 * Tests GoodsActivity: the goods list, the category list, the cart bar, the cart list, and the
 * hand-off to ordering. open fetches the shop list from the server, picks the shop with the given
 * id, launches the screen with it and waits for the goods to load. bar is the bottom bar holding
 * the totals and the order button. Each test starts signed out with service type 1.
 */
package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.*;

import com.zalmenia.kuaihaowei.activity.*;
import com.zalmenia.kuaihaowei.entity.ShopInfo;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** A shop's goods and the cart. */
public class GoodsTest extends TestSupport {
	private GoodsActivity activity;
	private View bar;

	@Before
	public void setUp() {
		// Signed out, so ordering goes to login first.
		signIn(null, null);
		serviceType(1);
	}

	/** Opened as HomeActivity opens it, with the shop from getshoplist parsed by ShopInfo. */
	private void open(String shopid) throws Exception {
		Intent intent = new Intent();
		// Only a matching shop is put in the intent; an unknown id launches without one.
		for (ShopInfo shop : ShopInfo.parseShopList(post("getshoplist.php", "pagesize", "20", "lat", "39.9", "lng", "116.4", "servicetype", "1").toString())) {
			if (shop.getShopid().equals(shopid)) {
				intent.putExtra("shopInfo", shop);
			}
		}
		activity = launch(GoodsActivity.class, intent);
		bar = activity.findViewById(R.id.parent);
		waitFor(() -> goods().getAdapter() != null);
	}

	private ListView goods() {
		return activity.findViewById(R.id.lv_goods);
	}

	@Test
	public void cartFromListToOrder() throws Exception {
		open("1");
		assertEquals("20元起送", text(bar, R.id.tv_makesure));
		// Row 3 is sold out and shows no plus button.
		assertEquals("卖完了", text(row(goods(), 3), R.id.tv_goodsnum));
		assertEquals(View.GONE, row(goods(), 3).findViewById(R.id.jiahao).getVisibility());
		click(row(goods(), 1), R.id.jiahao);
		// One item stays under the 20 minimum, so the button stays disabled.
		assertFalse(bar.findViewById(R.id.tv_makesure).isEnabled());
		click(row(goods(), 5), R.id.jiahao);
		// Two items total 26, over the minimum; the count also appears in the item's category
		// title and in the category list.
		assertEquals("选好了|共 ￥26.0", texts(bar, R.id.tv_makesure, R.id.tv_countprice));
		assertEquals("小菜(1)", text(row(goods(), 4), R.id.tv_goodsitem_title));
		assertEquals("招牌面食(1)", text(row(activity.findViewById(R.id.lv_goodsclass), 0), R.id.tv_classname));

		click(bar, R.id.tv_makesure);
		nextStarted(activity, LoginActivity.class);
		signIn("0", "13800000009"); // an unknown user: the server refuses the cart
		int toasts = ShadowToast.shownToastCount();
		click(bar, R.id.tv_makesure);
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// The refusal shows as a login prompt, and no screen is started.
		assertEquals("请先登录", lastToast());
		assertNull(shadowOf(activity).peekNextStartedActivity());
		signIn("1", "13800000000");
		click(bar, R.id.tv_makesure);
		Intent order = nextStarted(activity, PlaceOrderActivity.class);
		// With a known user, the order screen gets a session id and the shop.
		assertNotNull(order.getStringExtra("sessionid"));
		assertEquals("1", ((ShopInfo) order.getSerializableExtra("shopInfo")).getShopid());

		click(bar, R.id.bt_right_txt);
		// The right title button opens the shop details.
		assertEquals("1", nextStarted(activity, ShopDetailActivity.class).getStringExtra("shopid"));
	}

	@Test
	public void cartListAndBigPictureChangeCounts() throws Exception {
		open("1");
		click(bar, R.id.che);
		// An empty cart shows a toast instead of the list.
		assertEquals("购物车是空的", lastToast());
		// Tapping the picture opens a large popup with its own plus and minus buttons.
		click(row(goods(), 6), R.id.iv_goodsimg);
		View big = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("卤水豆腐", text(big, R.id.tv_pop_goodsname));
		for (int i = 0; i < 3; i++) {
			click(big, R.id.iv_pop_jiahao);
		}
		click(big, R.id.iv_pop_jianhao);
		assertEquals("2", text(big, R.id.tv_pop_goodsnum));
		// Three added and one removed leaves 2 at 13.0, so one costs 6.5.
		assertEquals("共 ￥13.0", text(bar, R.id.tv_countprice));
		click(big, R.id.btn_closewindow);
		assertEquals("2", text(row(goods(), 6), R.id.tv_goodsnum));

		click(bar, R.id.che);
		ListView cart = activity.findViewById(R.id.lv_carlist);
		assertEquals("￥ 13.00", text(row(cart, 0), R.id.tv_caritem_count));
		click(row(cart, 0), R.id.iv_caritem_jiahao);
		// Three come to 19.5, still under 20; the fourth brings the total to 26 and enables
		// ordering.
		assertEquals("20元起送", text(bar, R.id.tv_makesure));
		click(row(cart, 0), R.id.iv_caritem_jiahao);
		assertEquals("选好了", text(bar, R.id.tv_makesure));
		assertEquals("4", text(row(cart, 0), R.id.tv_caritem_goodsnum));
		assertEquals("小菜(4)", text(row(goods(), 4), R.id.tv_goodsitem_title));
		for (int i = 0; i < 4; i++) {
			click(row(cart, 0), R.id.iv_caritem_jianhao);
		}
		// Removing all four empties the cart, hides the cart list and drops the category count.
		assertEquals("购物车是空的", text(bar, R.id.tv_countprice));
		assertEquals(View.GONE, bar.findViewById(R.id.layout_carlist).getVisibility());
		assertEquals("小菜", text(row(goods(), 4), R.id.tv_goodsitem_title));
	}

	@Test
	public void discountClassScrollAndClosedShop() throws Exception {
		open("2");
		// Shop 2 takes 9.0折, so one 48.0 item costs 48.0 × 0.9 = 43.2.
		assertEquals("折扣价(9.0折):", text(bar, R.id.tv_zhekou));
		click(row(goods(), 1), R.id.jiahao);
		assertEquals("共 ￥43.2|选好了", texts(bar, R.id.tv_countprice, R.id.tv_makesure));
		click(bar, R.id.che);
		assertEquals("￥48.0|￥43.2", texts(bar, R.id.tv_yuanjia, R.id.tv_zhekoujia));

		goods().getLayoutParams().height = 100; // short, so that the class can come to the top
		goods().requestLayout();
		idle();
		ListView classes = activity.findViewById(R.id.lv_goodsclass);
		classes.performItemClick(row(classes, 1), 1, 1);
		idle();
		// Class 1 starts at goods row 3, which scrolls to the top.
		assertEquals(3, goods().getFirstVisiblePosition());
		TextView other = row(classes, 0).findViewById(R.id.tv_classname);
		// The other class shows a transparent background and the plain title colour.
		assertEquals(0, ((ColorDrawable) other.getBackground()).getColor());
		assertEquals(activity.getColor(R.color.txt_title), other.getCurrentTextColor());

		open("3");
		// Shop 3 is closed: the button reads 休息中, and items cannot be added.
		assertEquals("休息中", text(bar, R.id.tv_makesure));
		assertEquals(View.GONE, row(goods(), 1).findViewById(R.id.jiahao).getVisibility());
	}
}
