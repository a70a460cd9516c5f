/*
 * Exercises MainActivity and TableHostActivity. The banner pager must open its first page's link
 * and advance one page about every three seconds. Each start button must open its screen and write
 * the servicetype preference. For each service type, the tab host must label its first tab after
 * that service and route each radio button to its tab.
 */
package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.zalmenia.kuaihaowei.activity.*;

import org.junit.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;

/** The start screen and the service tabs. */
public class StartScreenTest extends TestSupport {
	@Test
	public void startBannerTurnsAndOpensItsLink() {
		MainActivity start = launch(MainActivity.class);
		ViewPager pager = start.findViewById(R.id.view_pager);
		// The pages come from the banner request answered off the main thread, so waitFor keeps
		// idling until at least two exist.
		waitFor(() -> pager.getChildCount() >= 2);
		// 第二张没有链接，第一张打开其网页
		pager.getChildAt(1).performClick();
		assertNull(shadowOf(start).getNextStartedActivity());
		pager.getChildAt(0).performClick();
		assertEquals("http://api.example/app/testserver/ageeWord.html", nextStarted(start, WebActivity.class).getStringExtra("goto"));
		assertEquals(0, pager.getCurrentItem());
		for (int page = 1; page <= 3; page++) {
			// 约3秒翻一页，期间像绘制那样推进翻页动画
			for (int ms = 0; ms < 3500 && pager.getCurrentItem() < page; ms += 100) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				pager.computeScroll();
			}
			assertEquals(page, pager.getCurrentItem());
		}
	}

	@Test
	public void startButtonsStoreServiceAndOpenScreens() {
		MainActivity start = launch(MainActivity.class);
		int[] ids = {R.id.wm_btn, R.id.zcp_btn, R.id.bcp_btn, R.id.btn_mine, R.id.btn_collection};
		Class<?>[] screens = {TableHostActivity.class, TableHostActivity.class, TableHostActivity.class,
				MineActivity.class, MyCollectionActivity.class};
		// The mine and collection buttons are expected to store 0, and the -1 default below shows
		// up if nothing was written.
		int[] types = {1, 2, 3, 0, 0};
		for (int i = 0; i < ids.length; i++) {
			start.findViewById(ids[i]).performClick();
			nextStarted(start, screens[i]);
			assertEquals(types[i], start.getSharedPreferences("servicetype", 0).getInt("servicetype", -1));
		}
	}

	@Test
	public void serviceTabsAndRadioButtons() {
		String[] names = {"外卖", "准成品", "半成品"};
		int[] icons = {R.drawable.bg_checkbox_icon_menu_0, R.drawable.bg_checkbox_icon_menu_00,
				R.drawable.bg_checkbox_icon_menu_000};
		String[] tags = {"外卖", "订单", "我的", "收藏"};
		Class<?>[] screens = {HomeActivity.class, OrderActivity.class, MineActivity.class, MyCollectionActivity.class};
		int[] radios = {R.id.main_tab_addExam, R.id.main_tab_myExam, R.id.main_tab_message, R.id.main_tab_settings};
		for (int type = 1; type <= 3; type++) {
			serviceType(type);
			TableHostActivity host = launch(TableHostActivity.class);
			RadioButton service = host.findViewById(R.id.main_tab_addExam);
			assertEquals(names[type - 1], service.getText().toString());
			assertEquals(icons[type - 1], shadowOf(service.getCompoundDrawables()[1]).getCreatedFromResId());
			ShadowTabHost tabs = Shadow.extract(host.getTabHost());
			for (int i = 0; i < tags.length; i++) {
				ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getSpecByTag(tags[i]));
				// Only the first tab is relabelled with the service name. The other tabs keep
				// their fixed tag as label.
				assertEquals(i == 0 ? names[type - 1] : tags[i], spec.getIndicatorLabel());
				Intent intent = spec.getContentAsIntent();
				assertEquals(screens[i].getName(), intent.getComponent().getClassName());
				// Only for type 1 is each tab's content launched, checking that none finishes at
				// once.
				if (type == 1) {
					assertFalse(launch(screens[i].asSubclass(Activity.class), intent).isFinishing());
				}
			}
			// The radios are checked in reverse, so the final check goes back to the first tab.
			for (int i = tags.length - 1; i >= 0; i--) {
				((RadioButton) host.findViewById(radios[i])).setChecked(true);
				assertEquals(tags[i], host.getTabHost().getCurrentTabTag());
			}
		}
	}
}
