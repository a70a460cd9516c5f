package com.zalmenia.kuaihaowei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.net.URL;
import java.util.Random;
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

	/** A form POST to the server stand-in, as the app sends it (key, value pairs); its answer. */
	public static JSONObject post(String php, String... kv) throws Exception {
		String body = "";
		for (int i = 0; i < kv.length; i += 2) {
			body += "&" + kv[i] + "=" + URLEncoder.encode(kv[i + 1], "UTF-8");
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://shop.example/app/testserver/" + php).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** Registers a new phone with the code the stand-in sent and signs it in; returns the uid. */
	public static String newUser() throws Exception {
		String phone = "137" + (10000000 + new Random().nextInt(89999999));
		post("sendauthcode.php", "phone", phone, "type", "1");
		String uid = post("register.php", "phone", phone, "password", "pw1234", "authcode", authCode(phone))
				.getJSONObject("result").getString("uid");
		signIn(uid, phone);
		return uid;
	}

	/** The last code the server stand-in sent to a phone (what the user would read on it). */
	public static String authCode(String phone) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/debug/authcode?phone=" + phone).openStream()) {
			String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			return new JSONObject(body).getString("result");
		}
	}
}
