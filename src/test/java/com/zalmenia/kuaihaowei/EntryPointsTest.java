/*
 * Covers WebActivity's page loading and back key, the app-status broadcast, and a check that
 * views.Test's main returns.
 */
package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.zalmenia.kuaihaowei.activity.WebActivity;

import org.junit.*;
import org.robolectric.*;

/** WebActivity, the app-status broadcast and views.Test's main. */
public class EntryPointsTest extends TestSupport {
	@Test
	public void webPageLoadsAndGoesBackBeforeClosing() {
		String url = "http://shop.example/app/testserver/agreement.html", next = "http://shop.example/app/testserver/next.html";
		WebActivity web = launch(WebActivity.class, new Intent().putExtra("goto", url));
		WebView view = web.findViewById(R.id.wv);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// 点击页内链接
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next);
		assertEquals(next, shadowOf(view).getLastLoadedUrl());
		// 页面载入后进入历史(ShadowWebView不自动记录)
		shadowOf(view).pushEntryToHistory(url);
		shadowOf(view).pushEntryToHistory(next);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With history behind it, back goes back one page and is consumed.
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(web.isFinishing());
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		// With no earlier page left, back closes the activity.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(web.isFinishing());
	}

	@Test
	public void appStatusBroadcastRecordsCurrentStatus() {
		Application app = RuntimeEnvironment.getApplication();
		String current = com.baidu.platform.a.c.a.c(app);
		// The stored value is first set to something different, so the check after the broadcast
		// passes only if the broadcast wrote the current value.
		com.baidu.platform.a.c.b.a("old");
		assertNotEquals(current, com.baidu.platform.a.c.b.g());
		app.sendBroadcast(new Intent("com.baidu.action.APP_STATUS_UPDATE").setPackage(app.getPackageName()));
		idle();
		assertEquals(current, com.baidu.platform.a.c.b.g());
	}

	@Test
	public void viewsTestMainEnds() {
		// Passes if main returns without throwing.
		com.zalmenia.kuaihaowei.views.Test.main(new String[0]);
	}
}
