/*
 * Uses native graphics mode so that draw produces real pixels for the PNG. start waits on whatever
 * dialog the activity shows while loading, then print walks the view tree depth-first and skips
 * every subtree that is not visible.
 */
package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app: opens MainActivity under Robolectric against the server stand-in, waits for the
 * banner request to end, prints the texts the screen shows and saves target/start.png.
 * Run: mvn test -Dtest=Start (left out of the plain test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// setup runs create through resume, so the request and its loading dialog already exist
		// when the loop starts.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		long end = System.currentTimeMillis() + 15000;
		Dialog loading = ShadowDialog.getLatestDialog();
		// With no dialog, or one already closed, the loop is skipped. After 15000 ms it gives up
		// without failing and captures whatever is shown.
		while (loading != null && loading.isShowing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One more idle runs callbacks posted while the dialog was closing.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		print(root);
		// The sizes come from the layout pass that setup ran, and a zero width or height would
		// make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/start.png");
	}

	private static void print(View view) {
		// A hidden group returns here, so its children are never printed even if they are visible
		// themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
