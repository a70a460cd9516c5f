/*
 * Tests the place picker MyLocationActivity: keyword suggestions, the saved history of chosen
 * places, clearing it, and locating. The helpers read rows of the lv_dingwei list, which shows
 * either history or suggestions; choose clicks a row and idles so the work that follows the choice
 * completes. assertChosen checks that the activity finished with RESULT_OK and the expected
 * latitude, longitude and address extras. History persists across launches, so later steps in a
 * test depend on what earlier steps chose.
 */
package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.zalmenia.kuaihaowei.activity.MyLocationActivity;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** 选择位置: suggestions, geocoding, history, locate. */
public class MyLocationTest extends TestSupport {
	private static ListView list(Activity activity) {
		return activity.findViewById(R.id.lv_dingwei);
	}

	private static String place(Activity activity, int position) {
		return text(row(list(activity), position), R.id.tv_poiname);
	}

	private static void choose(Activity activity, int position) {
		list(activity).performItemClick(row(list(activity), position), position, position);
		// Lets pending work, such as geocoding the chosen suggestion, finish before the result is
		// checked.
		idle();
	}

	private static MyLocationActivity search(String keyword) {
		MyLocationActivity activity = launch(MyLocationActivity.class);
		type(activity, R.id.et_inputword, keyword);
		// Lets the suggestions for the typed keyword arrive.
		idle();
		return activity;
	}

	private static void assertChosen(Activity activity, String latitude, String longitude, String address) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(latitude + "|" + longitude + "|" + address,
				extras(shadowOf(activity).getResultIntent(), "latitude", "longitude", "address"));
	}

	@Test
	public void chosenSuggestionIsReturnedAndKept() {
		MyLocationActivity activity = search("天安");
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("天安门", place(activity, 0));
		choose(activity, 0);
		// The returned address adds the district to the suggestion's name, and that longer form is
		// what the history keeps.
		assertChosen(activity, "39.915119", "116.403963", "东城区天安门");

		// A new launch with empty input shows the history: the place chosen above, with the clear
		// button visible.
		activity = launch(MyLocationActivity.class);
		assertEquals(1, list(activity).getAdapter().getCount());
		assertEquals("东城区天安门", place(activity, 0));
		assertEquals(View.VISIBLE, visibility(activity, R.id.tv_clean));
		choose(activity, 0);
		assertChosen(activity, "39.915119", "116.403963", "东城区天安门");
	}

	@Test
	public void searchButtonEmptyAndNoResult() {
		MyLocationActivity activity = launch(MyLocationActivity.class);
		// Searching with empty input only toasts.
		assertEquals("请输入关键字", toast(activity, R.id.btn_search));
		type(activity, R.id.et_inputword, "外滩"); // 上海的地点，不在北京
		idle();
		assertEquals("没有相关搜索结果，换个关键字试试", text(activity, R.id.tv_noresult));
		// The input is cleared, then a single character is typed and search is pressed; the first
		// suggestion is then checked.
		type(activity, R.id.et_inputword, "");
		type(activity, R.id.et_inputword, "国");
		click(activity, R.id.btn_search);
		assertEquals("国贸", place(activity, 0));
	}

	@Test
	public void historyKeepsSixNewestFirstWithoutDuplicates() {
		// Of the seven distinct places the oldest, 天安门, drops out; the second 西单 is not added
		// again and the first keeps its place, so the order is 国贸, 三里屯, 北京大学, 中关村, 西单, 王府井.
		for (String place : new String[] {"天安门", "王府井", "西单", "中关村", "北京大学", "三里屯", "国贸", "西单"}) {
			MyLocationActivity activity = search(place);
			choose(activity, 0);
			assertTrue(activity.isFinishing());
		}
		// 西单 chosen again is not kept twice
		MyLocationActivity activity = launch(MyLocationActivity.class);
		assertEquals(6, list(activity).getAdapter().getCount());
		assertEquals("朝阳区国贸", place(activity, 0));
		assertEquals("朝阳区三里屯", place(activity, 1));
		assertEquals("东城区王府井", place(activity, 5));

		// Clearing empties the list and hides the button, and the empty history persists into a
		// new launch.
		click(activity, R.id.tv_clean);
		assertEquals(0, list(activity).getAdapter().getCount());
		assertEquals(View.GONE, visibility(activity, R.id.tv_clean));
		assertEquals(0, list(launch(MyLocationActivity.class)).getAdapter().getCount());
	}

	@Test
	public void historyStaysWhileSuggestionsArePending() {
		choose(search("天安"), 0);
		MyLocationActivity activity = launch(MyLocationActivity.class);
		// 清空输入后迟到的建议不替换历史
		type(activity, R.id.et_inputword, "王府");
		type(activity, R.id.et_inputword, "");
		idle();
		assertEquals("东城区天安门", place(activity, 0));
		// 建议还没到时点的是历史记录
		type(activity, R.id.et_inputword, "外滩");
		choose(activity, 0);
		assertChosen(activity, "39.915119", "116.403963", "东城区天安门");
	}

	@Test
	public void destroyedScreenGetsNoLateAnswer() {
		ActivityController<MyLocationActivity> controller = Robolectric.buildActivity(MyLocationActivity.class).setup();
		MyLocationActivity activity = controller.get();
		type(activity, R.id.et_inputword, "天安");
		idle();
		// A suggestion is chosen and locate is pressed, then the screen is destroyed before
		// idling; the late answers must give no toast and no result.
		list(activity).performItemClick(row(list(activity), 0), 0, 0);
		activity.findViewById(R.id.tv_location).performClick();
		ShadowToast.reset();
		controller.pause().stop().destroy();
		idle();
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(activity).getResultIntent());
	}

	@Test
	public void locateReturnsFixOrFails() {
		MyLocationActivity activity = launch(MyLocationActivity.class);
		// With no fix set, locate toasts a failure, the last dialog is no longer showing, and the
		// screen stays open.
		assertEquals("定位失败，请手动定位", toast(activity, R.id.tv_location));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());

		// Once a fix is set, locate returns it with the street as the address.
		location("39.93", "116.45", "北京市", "工体北路");
		click(activity, R.id.tv_location);
		assertChosen(activity, "39.93", "116.45", "工体北路");
	}
}
