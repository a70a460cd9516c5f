/*
 * Runs the login, register and find-password screens end to end through the TestSupport helpers. A
 * default ResponseCache installed before each test records every URL the app requests.
 * findPassword uses that record to check that no password or code goes into a URL; the cache never
 * answers, so each request still goes out. The static helpers login, register and sendCode are
 * shared flows.
 */
package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.*;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.*;

import org.junit.*;

import java.net.*;
import java.util.*;

/** Log in, register and find password, against the server stand-in. */
public class AccountTest extends TestSupport {
	/** The URLs the app requests (the JVM asks its response cache about each one). */
	private final List<String> urls = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void recordUrls() {
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				urls.add(uri.toString());
				// Returning null means there is no cached answer, so the request is made as usual.
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
	}

	@After
	public void stopRecording() {
		// Removing the cache keeps URL recording out of later tests.
		ResponseCache.setDefault(null);
	}

	/** The view under view showing text, or null. */
	static View find(View view, String text) {
		// Depth-first and exact: returns the first TextView in child order whose whole text equals
		// text.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Asks for a code through the action sheet's button and fills it in; returns the toast. */
	static String sendCode(Activity activity, String phone, String button) throws Exception {
		type(activity, R.id.edt_username, phone);
		click(activity, R.id.btn_send_code);
		// The code button opens a sheet of choices, and button picks which one is clicked.
		String answer = toast(find(activity.findViewById(android.R.id.content), button));
		// The sheet must close once a choice is made.
		assertNull(find(activity.findViewById(android.R.id.content), button));
		type(activity, R.id.edt_authcode, authCode(phone));
		return answer;
	}

	static LoginActivity login(String phone, String password) {
		LoginActivity activity = launch(LoginActivity.class);
		type(activity, R.id.edt_username, phone);
		type(activity, R.id.edt_password, password);
		toast(activity, R.id.btn_login);
		return activity;
	}

	static RegisterActivity register(String phone, String password) throws Exception {
		RegisterActivity activity = launch(RegisterActivity.class);
		assertEquals("验证码已发送，请注意查收短信", sendCode(activity, phone, "发送短信验证码"));
		type(activity, R.id.edt_password, password);
		type(activity, R.id.edt_conf_password, password);
		assertEquals("注册成功", toast(activity, R.id.btn_register));
		return activity;
	}

	@Test
	public void login() {
		LoginActivity activity = launch(LoginActivity.class);
		// The checks run in order: the phone first, then the password.
		assertEquals("手机号不能空", toast(activity, R.id.btn_login));
		type(activity, R.id.edt_username, "13800000000");
		assertEquals("密码不能空", toast(activity, R.id.btn_login));

		activity = login("13800000000", "654321");
		assertEquals("用户名或密码错误", lastToast());
		// A wrong password keeps the screen open and stores no uid.
		assertFalse(activity.isFinishing());
		assertNull(user().getString("uid", null));

		activity = login("13800000000", "123456");
		// The right password finishes with RESULT_OK and saves uid 1 and the phone.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("1", user().getString("uid", null));
		assertEquals("13800000000", user().getString("phone", null));

		activity = launch(LoginActivity.class);
		// The find-password link and the right title button open their screens.
		click(activity, R.id.text_find_password);
		nextStarted(activity, FindPasswordActivity.class);
		click(activity, R.id.bt_right_txt);
		nextStarted(activity, RegisterActivity.class);
	}

	@Test
	public void register() throws Exception {
		String phone = newPhone("137");
		RegisterActivity activity = launch(RegisterActivity.class);
		assertEquals("语音验证码已发送，请注意接听", sendCode(activity, phone, "发送语音验证码"));
		// A code prefixed with x is refused, and the screen stays open.
		type(activity, R.id.edt_authcode, "x" + authCode(phone));
		type(activity, R.id.edt_password, "pw1234");
		type(activity, R.id.edt_conf_password, "pw1234");
		assertEquals("验证码错误", toast(activity, R.id.btn_register));
		assertFalse(activity.isFinishing());

		// The same phone then registers with the right code.
		activity = register(phone, "pw1234");
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(phone, user().getString("phone", null));
	}

	/** On a freshly registered user, so that user 1 keeps its password. */
	@Test
	public void findPassword() throws Exception {
		String phone = newPhone("136");
		register(phone, "old123");
		FindPasswordActivity activity = launch(FindPasswordActivity.class);
		assertEquals("手机号不能空", toast(activity, R.id.btn_send_code));
		// A ten-digit number is refused before any choice sheet opens.
		type(activity, R.id.edt_username, "1380000000");
		assertEquals("请输入正确的手机号", toast(activity, R.id.btn_send_code));
		assertNull(find(activity.findViewById(android.R.id.content), "发送短信验证码"));
		type(activity, R.id.edt_username, "");
		// The submit button has its own checks, worded differently from the send-code button's.
		assertEquals("手机号不能为空", toast(activity, R.id.btn_register));
		type(activity, R.id.edt_username, phone);
		assertEquals("验证码不能为空", toast(activity, R.id.btn_register));

		assertEquals("验证码已发送，请注意查收短信", sendCode(activity, phone, "发送短信验证码"));
		assertEquals("密码不能为空", toast(activity, R.id.btn_register));
		type(activity, R.id.edt_password, "new123");
		assertEquals("确认密码不能为空", toast(activity, R.id.btn_register));
		type(activity, R.id.edt_conf_password, "new124");
		assertEquals("俩次输入密码不一样", toast(activity, R.id.btn_register));
		type(activity, R.id.edt_conf_password, "new123");
		assertEquals("密码修改成功", toast(activity, R.id.btn_register));
		assertTrue(activity.isFinishing());

		// Only the new password logs in afterwards.
		assertFalse(login(phone, "old123").isFinishing());
		assertTrue(login(phone, "new123").isFinishing());
		// 注册、改密码、登录都不把密码和验证码放进网址
		assertTrue(urls.toString(), urls.toString().contains("resetpassword.php"));
		for (String url : urls) {
			assertFalse(url, url.contains("password=") || url.contains("authcode="));
		}
	}
}
