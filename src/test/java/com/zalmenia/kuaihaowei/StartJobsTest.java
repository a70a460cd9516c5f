package com.zalmenia.kuaihaowei;

import static com.zalmenia.kuaihaowei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.zalmenia.kuaihaowei.activity.HomeActivity;
import com.zalmenia.kuaihaowei.activity.MainActivity;
import com.zalmenia.kuaihaowei.activity.MineActivity;
import com.zalmenia.kuaihaowei.activity.MyCollectionActivity;
import com.zalmenia.kuaihaowei.activity.OrderActivity;
import com.zalmenia.kuaihaowei.activity.TableHostActivity;
import com.zalmenia.kuaihaowei.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;

/** Jobs 1 (start screen) and 2 (service tabs). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Test
	public void startBannerTurnsAndOpensItsLink() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		waitFor(() -> pager.getChildCount() >= 2);
		// 第二张没有链接，第一张打开其网页
		pager.getChildAt(1).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		pager.getChildAt(0).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.example/app/testserver/ageeWord.html", web.getStringExtra("goto"));
		// 每3秒自动翻一页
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
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] ids = {R.id.wm_btn, R.id.zcp_btn, R.id.bcp_btn, R.id.btn_mine, R.id.btn_collection};
		Class<?>[] screens = {TableHostActivity.class, TableHostActivity.class, TableHostActivity.class,
				MineActivity.class, MyCollectionActivity.class};
		int[] types = {1, 2, 3, 0, 0};
		for (int i = 0; i < ids.length; i++) {
			activity.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertEquals(types[i], activity.getSharedPreferences("servicetype", 0).getInt("servicetype", -1));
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
		for (int t = 1; t <= 3; t++) {
			TestSupport.serviceType(t);
			TableHostActivity activity = Robolectric.buildActivity(TableHostActivity.class).setup().get();
			RadioButton service = (RadioButton) activity.findViewById(R.id.main_tab_addExam);
			assertEquals(names[t - 1], service.getText().toString());
			assertEquals(icons[t - 1], shadowOf(service.getCompoundDrawables()[1]).getCreatedFromResId());
			ShadowTabHost host = Shadow.extract(activity.getTabHost());
			for (int i = 0; i < tags.length; i++) {
				TabHost.TabSpec spec = host.getSpecByTag(tags[i]);
				ShadowTabHost.ShadowTabSpec shadowSpec = Shadow.extract(spec);
				assertEquals(i == 0 ? names[t - 1] : tags[i], shadowSpec.getIndicatorLabel());
				Intent intent = shadowSpec.getContentAsIntent();
				assertEquals(screens[i].getName(), intent.getComponent().getClassName());
				if (t == 1) {
					Activity tab = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
					assertFalse(tab.isFinishing());
				}
			}
			for (int i = tags.length - 1; i >= 0; i--) {
				((RadioButton) activity.findViewById(radios[i])).setChecked(true);
				assertEquals(tags[i], activity.getTabHost().getCurrentTabTag());
			}
		}
	}
}
