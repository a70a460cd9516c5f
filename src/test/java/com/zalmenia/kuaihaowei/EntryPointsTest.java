package com.zalmenia.kuaihaowei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zalmenia.kuaihaowei.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WebActivity, the app-status broadcast and views.Test's main. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {

	@Test
	public void webPageLoadsAndGoesBackBeforeClosing() {
		String url = "http://shop.example/app/testserver/agreement.html";
		WebActivity a = Robolectric.buildActivity(WebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("goto", url)).setup().get();
		WebView wv = (WebView) a.findViewById(R.id.wv);
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());

		// 点击页内链接
		String next = "http://shop.example/app/testserver/next.html";
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, next);
		assertEquals(next, shadowOf(wv).getLastLoadedUrl());
		// 页面载入后进入历史(ShadowWebView不自动记录)
		shadowOf(wv).pushEntryToHistory(url);
		shadowOf(wv).pushEntryToHistory(next);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(a.isFinishing());
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
	}

	@Test
	public void appStatusBroadcastRecordsCurrentStatus() {
		Application app = RuntimeEnvironment.getApplication();
		String current = com.baidu.platform.a.c.a.c(app);
		com.baidu.platform.a.c.b.a("old");
		assertNotEquals(current, com.baidu.platform.a.c.b.g());
		app.sendBroadcast(new Intent("com.baidu.action.APP_STATUS_UPDATE").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(current, com.baidu.platform.a.c.b.g());
	}

	@Test
	public void viewsTestMainEnds() {
		com.zalmenia.kuaihaowei.views.Test.main(new String[0]);
	}
}
