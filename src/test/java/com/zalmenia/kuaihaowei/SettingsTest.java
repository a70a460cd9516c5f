/*
 * Drives the settings screen through the TestSupport helpers. open optionally signs in and
 * launches SetActivity into the shared settings field, which every other helper reads, so each
 * test calls open first. start and check click a row and return the screen or the version dialog
 * it opens. downloadFails presses the dialog's confirm button, then steps the main looper one task
 * at a time so it can see the progress dialog and the downloaded file before the failure removes
 * them. versionName decides which of the three version-check answers a test gets.
 */
package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;

/** Settings and version update. */
public class SettingsTest extends TestSupport {
	private SetActivity settings;

	/**
	 * With signedIn false nothing is written, so the user preferences keep whatever they already
	 * hold.
	 */
	private void open(boolean signedIn) {
		if (signedIn) {
			signIn("1", "13800000000");
		}
		settings = launch(SetActivity.class);
	}

	/** Clicks the row and starts the screen it asks for. */
	private <T extends Activity> T start(int id, Class<T> screen) {
		click(settings, id);
		// nextStarted first checks that the captured intent targets screen; launch then builds a
		// new activity from that intent, so the extras SetActivity put on it reach the screen.
		return launch(screen, nextStarted(settings, screen));
	}

	private AlertDialog check() {
		// Resetting first stops the waitFor below from matching a dialog left over from an earlier
		// click.
		ShadowAlertDialog.reset();
		click(settings, R.id.tv_version);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** The confirm downloads the server's file, which is not signed as the app: deleted, not installed. */
	private void downloadFails(AlertDialog dialog) throws InterruptedException {
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// stepUntil runs single tasks rather than idling fully, so the progress dialog and the
		// file can be seen before the failure handling closes the dialog and deletes the file.
		stepUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在下载最新版本", shadowOf(progress).getTitle().toString());
		// 下载到应用自己的目录，不在共享存储上（检查之前文件一直在那里）
		File apk = new File(settings.getFilesDir(), "kuaihaowei.apk");
		// The wait also ends on the toast, so a download that never writes the file stops here and
		// then fails assertTrue instead of timing out.
		stepUntil(() -> apk.exists() || ShadowToast.getLatestToast() != null);
		assertTrue(apk.exists());
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("下载失败", lastToast());
		assertEquals("下载进度:100%", text(progress.getWindow().getDecorView(), R.id.tv_progress));
		assertFalse(progress.isShowing());
		assertFalse(apk.exists());
		// The callers mount external storage first, so a copy written there would show up in this
		// check.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "kuaihaowei.apk").exists());
		// No activity was started, so no installer was launched for the deleted file.
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void signedOut() {
		open(false);
		assertEquals(View.GONE, visibility(settings, R.id.tv_exit));
		click(settings, R.id.tv_feedback);
		// Signed out, the feedback row opens LoginActivity instead of the feedback screen.
		nextStarted(settings, LoginActivity.class);
		WebView page = start(R.id.tv_server, WebActivity.class).findViewById(R.id.wv);
		assertEquals("http://api.example/app/testserver/ageeWord.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("筷好味安卓版   v1.0", text(start(R.id.tv_about, AboutActivity.class), R.id.tv_version));
	}

	@Test
	public void feedback() {
		open(true);
		FeedbackActivity feedback = start(R.id.tv_feedback, FeedbackActivity.class);
		TextView send = feedback.findViewById(R.id.bt_right_txt);
		int grey = feedback.getResources().getColor(R.color.txt_desc);
		// The send colour follows the feedback text: grey while it is empty, orange once it has
		// text, grey again after it is cleared. Whitespace-only text is refused with a toast.
		assertEquals(grey, send.getCurrentTextColor());
		type(feedback, R.id.et_feedback, "  ");
		assertEquals("意见反馈不能为空", toast(send));
		type(feedback, R.id.et_feedback, "送餐很快");
		assertEquals(feedback.getResources().getColor(R.color.orange), send.getCurrentTextColor());
		type(feedback, R.id.et_email, "a@b.cn");
		assertEquals("感谢您的反馈", toast(send));
		type(feedback, R.id.et_feedback, "");
		assertEquals(grey, send.getCurrentTextColor());
	}

	@Test
	public void logOut() {
		open(true);
		assertEquals(View.VISIBLE, visibility(settings, R.id.tv_exit));
		click(settings, R.id.tv_exit);
		assertEquals("确定退出当前账号", message(ShadowAlertDialog.getLatestAlertDialog()));
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("1", user().getString("uid", null));
		click(settings, R.id.tv_exit);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// When uid is absent, the nested default makes this return the phone, so it is null only
		// if both uid and phone were removed.
		assertNull(user().getString("uid", user().getString("phone", null)));
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
	}

	@Test
	public void latestVersion() {
		// 1.1 equals the v1.1 the server offers in update, so the check reports that no newer
		// version exists.
		versionName("1.1");
		open(false);
		assertEquals("当前已是最新版本", message(check()));
	}

	@Test
	public void update() throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open(false);
		AlertDialog dialog = check();
		assertEquals("发现可更新版本:v1.1", shadowOf(dialog).getTitle().toString());
		assertEquals("1.新增半成品频道\n2.优化下单流程\n3.修复已知问题", message(dialog));
		assertEquals("更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		downloadFails(dialog);
	}

	@Test
	public void forcedUpgrade() throws InterruptedException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		versionName("0.9");
		open(false);
		AlertDialog dialog = check();
		assertEquals("客户端版本太低，升级之后才能继续使用", message(dialog));
		// The forced dialog cannot be cancelled, and check opens a fresh dialog to run the
		// download from.
		assertFalse(shadowOf(dialog).isCancelable());
		downloadFails(check());
	}
}
