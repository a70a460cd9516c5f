package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.InputStream;
import java.net.*;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Base of the tests (run under Robolectric, with JUnit's asserts) and what they share. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport extends Assert {
	/** Every test starts without a location fix. */
	@After
	public void clearLocation() {
		// System properties outlive the test, so a fix set in one test would otherwise reach the
		// next.
		location(null, null, null, null);
	}

	/** Runs the main looper until the condition holds (the stand-in answers on worker threads). */
	public static void waitFor(BooleanSupplier condition) {
		// The 15 s limit is wall time, because answers come from other threads and not from looper
		// time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idles before the check, so answers already posted are applied; a condition that
			// holds at once returns without sleeping.
			idle();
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
			// Null counts as closed, because no dialog was shown at all.
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog == null || !dialog.isShowing();
		});
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(lastToast()));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
	}

	/** Null uid and phone: signed out. */
	public static void signIn(String uid, String phone) {
		// Editor.putString with null removes the key, so signIn(null, null) leaves neither;
		// commit() writes before returning.
		user().edit().putString("uid", uid).putString("phone", phone).commit();
	}

	public static void serviceType(int type) {
		RuntimeEnvironment.getApplication().getSharedPreferences("servicetype", 0).edit()
				.putInt("servicetype", type).commit();
	}

	/** The versionName the app reads from its PackageInfo (and sends to the server). */
	public static void versionName(String name) {
		// Changes the PackageInfo held by the package manager, so later reads of versionName see
		// the new name.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = name;
	}

	/** Runs the main looper's tasks one at a time until the condition holds. */
	public static void stepUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			// When idle it sleeps so a worker can post; otherwise it runs exactly one task, so
			// states between tasks can be seen.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
		}
	}

	/** The device's fix for the location stand-in; null latitude: no fix. */
	public static void location(String latitude, String longitude, String city, String street) {
		set("kuaihaowei.location.latitude", latitude);
		set("kuaihaowei.location.longitude", longitude);
		set("kuaihaowei.location.city", city);
		set("kuaihaowei.location.street", street);
	}

	/**
	 * Null clears the property, so it is absent rather than set to a text.
	 */
	private static void set(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/** A form POST to the server stand-in, as the app sends it (key, value pairs); its answer. */
	public static JSONObject post(String php, String... keyValues) throws Exception {
		// keyValues are pairs, and an odd count throws. ("phone", "137…") gives "&phone=137…",
		// with a leading "&".
		String body = "";
		for (int i = 0; i < keyValues.length; i += 2) {
			body += "&" + keyValues[i] + "=" + URLEncoder.encode(keyValues[i + 1], "UTF-8");
		}
		HttpURLConnection connection = (HttpURLConnection) new URL("http://shop.example/app/testserver/" + php).openConnection();
		connection.setDoOutput(true);
		// setDoOutput(true) makes this a POST.
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		return new JSONObject(read(connection.getInputStream()));
	}

	private static String read(InputStream in) {
		try (Scanner scanner = new Scanner(in, "UTF-8")) {
			// "\A" makes the whole stream one token; an empty stream throws
			// NoSuchElementException.
			return scanner.useDelimiter("\\A").next();
		}
	}

	/** Registers a new phone with the code the stand-in sent and signs it in; returns the uid. */
	public static String newUser() throws Exception {
		String phone = newPhone("137");
		post("sendauthcode.php", "phone", phone, "type", "1");
		String uid = post("register.php", "phone", phone, "password", "pw1234", "authcode", authCode(phone))
				.getJSONObject("result").getString("uid");
		signIn(uid, phone);
		return uid;
	}

	public static String newPhone(String prefix) {
		// nextInt gives 0 to 89999998, so the suffix always has 8 digits: "137" gives an 11-digit
		// phone.
		return prefix + (10000000 + new Random().nextInt(89999999));
	}

	/** The last code the server stand-in sent to a phone (what the user would read on it). */
	public static String authCode(String phone) throws Exception {
		// The debug answer comes from localhost on the port in http.proxyPort.
		URL url = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/debug/authcode?phone=" + phone);
		return new JSONObject(read(url.openStream())).getString("result");
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Clicks the view and runs what the click posted. */
	public static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		idle();
	}

	public static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	/** Clicks, waits for a toast and returns its text. */
	public static String toast(View view) {
		// Reset so the wait finds this click's toast, even when an earlier toast had the same
		// text.
		ShadowToast.reset();
		view.performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return lastToast();
	}

	public static String toast(Activity activity, int id) {
		return toast(activity.findViewById(id));
	}

	/** Clicks a dialog's button (its handler runs on the looper). */
	public static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	/** The texts of the views under parent, joined by "|". */
	public static String texts(View parent, int... ids) {
		String joined = "";
		for (int id : ids) {
			joined += "|" + text(parent, id);
		}
		// substring(1) drops the leading "|"; with no ids it throws.
		return joined.substring(1);
	}

	public static String texts(Activity activity, int... ids) {
		return texts(activity.getWindow().getDecorView(), ids);
	}

	public static View row(ListView list, int position) {
		// Builds a new row view each call, with a null convertView.
		return list.getAdapter().getView(position, null, list);
	}

	/** The string extras under the keys, joined by "|". */
	public static String extras(Intent intent, String... keys) {
		String joined = "";
		for (String key : keys) {
			joined += "|" + intent.getStringExtra(key);
		}
		// A missing extra shows as "null" in the joined text.
		return joined.substring(1);
	}

	/** Waits for the next activity that from starts, checks that it is screen and returns its intent. */
	public static Intent nextStarted(Activity from, Class<?> screen) {
		// peek waits without consuming; get then consumes, so the next call sees the next started
		// activity.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
