package com.zalmenia.kuaihaowei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** What the tests share: waiting for the server stand-in's answers, signing in, the location. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Runs the main looper until the condition holds (the stand-in answers on worker threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the latest dialog (the loading dialog of a request) has closed. */
	public static void waitLoading() {
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog == null || !dialog.isShowing();
		});
	}

	public static void signIn(String uid, String phone) {
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("uid", uid).putString("phone", phone).commit();
	}

	public static void serviceType(int type) {
		RuntimeEnvironment.getApplication().getSharedPreferences("servicetype", 0).edit()
				.putInt("servicetype", type).commit();
	}

	/** The device's fix for the location stand-in; null latitude: no fix. */
	public static void location(String latitude, String longitude, String city, String street) {
		set("kuaihaowei.location.latitude", latitude);
		set("kuaihaowei.location.longitude", longitude);
		set("kuaihaowei.location.city", city);
		set("kuaihaowei.location.street", street);
	}

	private static void set(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/** The last code the server stand-in sent to a phone (what the user would read on it). */
	public static String authCode(String phone) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/debug/authcode?phone=" + phone).openStream()) {
			String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			return new org.json.JSONObject(body).getString("result");
		}
	}
}
