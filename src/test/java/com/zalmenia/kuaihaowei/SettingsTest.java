package com.zalmenia.kuaihaowei;

import static com.zalmenia.kuaihaowei.AccountTest.*;
import static com.zalmenia.kuaihaowei.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SetActivity a;

	private void open(boolean signedIn) {
		if (signedIn) {
			TestSupport.signIn("1", "13800000000");
		}
		a = Robolectric.buildActivity(SetActivity.class).setup().get();
	}

	private Intent started(int id) {
		click(a, id);
		return shadowOf(a).getNextStartedActivity();
	}

	/** Starts the screen as the intent says. */
	private static <T extends Activity> T run(Class<T> c, Intent intent) {
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The versionName the app reads from its PackageInfo (and sends to the server). */
	private static void versionName(String v) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = v;
	}

	private AlertDialog check() {
		ShadowAlertDialog.reset();
		click(a, R.id.tv_version);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** The confirm downloads the server's file, which is not signed as the app: deleted, not installed. */
	private void downloadFails(AlertDialog d) {
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		press(d, AlertDialog.BUTTON_POSITIVE);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在下载最新版本", shadowOf(progress).getTitle().toString());
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertEquals("下载进度:100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
		assertFalse(progress.isShowing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "kuaihaowei.apk").exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void signedOut() {
		open(false);
		assertEquals(View.GONE, a.findViewById(R.id.tv_exit).getVisibility());
		assertEquals(LoginActivity.class.getName(), started(R.id.tv_feedback).getComponent().getClassName());
		WebActivity w = run(WebActivity.class, started(R.id.tv_server));
		assertEquals("http://api.example/app/testserver/ageeWord.html",
				shadowOf((WebView) w.findViewById(R.id.wv)).getLastLoadedUrl());
		AboutActivity b = run(AboutActivity.class, started(R.id.tv_about));
		assertEquals("筷好味安卓版   v1.0", ((TextView) b.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void feedback() {
		open(true);
		FeedbackActivity f = run(FeedbackActivity.class, started(R.id.tv_feedback));
		TextView send = (TextView) f.findViewById(R.id.bt_right_txt);
		int grey = f.getResources().getColor(R.color.txt_desc);
		assertEquals(grey, send.getCurrentTextColor());
		type(f, R.id.et_feedback, "  ");
		assertEquals("意见反馈不能为空", toast(send));
		type(f, R.id.et_feedback, "送餐很快");
		assertEquals(f.getResources().getColor(R.color.orange), send.getCurrentTextColor());
		type(f, R.id.et_email, "a@b.cn");
		assertEquals("感谢您的反馈", toast(send));
		type(f, R.id.et_feedback, "");
		assertEquals(grey, send.getCurrentTextColor());
	}

	@Test
	public void logOut() {
		open(true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_exit).getVisibility());
		click(a, R.id.tv_exit);
		assertEquals("确定退出当前账号", text(ShadowAlertDialog.getLatestAlertDialog()));
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1", user().getString("uid", null));
		click(a, R.id.tv_exit);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertNull(user().getString("uid", user().getString("phone", null)));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void latestVersion() {
		versionName("1.1");
		open(false);
		assertEquals("当前已是最新版本", text(check()));
	}

	@Test
	public void update() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open(false);
		AlertDialog d = check();
		assertEquals("发现可更新版本:v1.1", shadowOf(d).getTitle().toString());
		assertEquals("1.新增半成品频道\n2.优化下单流程\n3.修复已知问题", text(d));
		assertEquals("更新", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		downloadFails(d);
	}

	@Test
	public void forcedUpgrade() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		versionName("0.9");
		open(false);
		AlertDialog d = check();
		assertEquals("客户端版本太低，升级之后才能继续使用", text(d));
		assertFalse(shadowOf(d).isCancelable());
		downloadFails(check());
	}
}
