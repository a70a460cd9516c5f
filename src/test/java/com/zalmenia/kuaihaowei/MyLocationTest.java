package com.zalmenia.kuaihaowei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.MyLocationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 选择位置: suggestions, geocoding, history, locate. */
@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

	@After
	public void tearDown() {
		TestSupport.location(null, null, null, null);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MyLocationActivity open() {
		return Robolectric.buildActivity(MyLocationActivity.class).setup().get();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_dingwei);
	}

	private static String row(Activity a, int position) {
		ListView lv = list(a);
		View v = lv.getAdapter().getView(position, null, lv);
		return ((TextView) v.findViewById(R.id.tv_poiname)).getText().toString();
	}

	private static void click(Activity a, int position) {
		ListView lv = list(a);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		idle();
	}

	/** Types a keyword, picks the first suggestion; returns the activity after geocoding. */
	private static MyLocationActivity choose(String keyword) {
		MyLocationActivity a = open();
		((EditText) a.findViewById(R.id.et_inputword)).setText(keyword);
		idle();
		click(a, 0);
		return a;
	}

	private static void assertPlace(Activity a, String lat, String lng, String address) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent data = shadowOf(a).getResultIntent();
		assertEquals(lat, data.getStringExtra("latitude"));
		assertEquals(lng, data.getStringExtra("longitude"));
		assertEquals(address, data.getStringExtra("address"));
	}

	@Test
	public void chosenSuggestionIsReturnedAndKept() {
		MyLocationActivity a = open();
		((EditText) a.findViewById(R.id.et_inputword)).setText("天安");
		idle();
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("天安门", row(a, 0));
		click(a, 0);
		assertPlace(a, "39.915119", "116.403963", "东城区天安门");

		MyLocationActivity b = open();
		assertEquals(1, list(b).getAdapter().getCount());
		assertEquals("东城区天安门", row(b, 0));
		assertEquals(View.VISIBLE, b.findViewById(R.id.tv_clean).getVisibility());
		click(b, 0);
		assertPlace(b, "39.915119", "116.403963", "东城区天安门");
	}

	@Test
	public void searchButtonEmptyAndNoResult() {
		MyLocationActivity a = open();
		a.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());

		EditText input = (EditText) a.findViewById(R.id.et_inputword);
		input.setText("外滩");// 上海的地点，不在北京
		idle();
		TextView noResult = (TextView) a.findViewById(R.id.tv_noresult);
		assertEquals("没有相关搜索结果，换个关键字试试", noResult.getText().toString());

		input.getText().clear();
		input.getText().append("国");
		a.findViewById(R.id.btn_search).performClick();
		idle();
		assertEquals("国贸", row(a, 0));
	}

	@Test
	public void historyKeepsSixNewestFirstWithoutDuplicates() {
		String[] places = { "天安门", "王府井", "西单", "中关村", "北京大学", "三里屯", "国贸" };
		for (String place : places) {
			assertTrue(choose(place).isFinishing());
		}
		choose("西单");// 已有，不再记录
		MyLocationActivity a = open();
		assertEquals(6, list(a).getAdapter().getCount());
		assertEquals("朝阳区国贸", row(a, 0));
		assertEquals("朝阳区三里屯", row(a, 1));
		assertEquals("东城区王府井", row(a, 5));

		a.findViewById(R.id.tv_clean).performClick();
		assertEquals(0, list(a).getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.tv_clean).getVisibility());
		assertEquals(0, list(open()).getAdapter().getCount());
	}

	@Test
	public void locateReturnsFixOrFails() {
		MyLocationActivity a = open();
		a.findViewById(R.id.tv_location).performClick();
		idle();
		assertEquals("定位失败，请手动定位", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());

		TestSupport.location("39.93", "116.45", "北京市", "工体北路");
		a.findViewById(R.id.tv_location).performClick();
		idle();
		assertPlace(a, "39.93", "116.45", "工体北路");
	}
}
