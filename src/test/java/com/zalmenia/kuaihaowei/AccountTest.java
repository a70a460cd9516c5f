package com.zalmenia.kuaihaowei;

import static com.zalmenia.kuaihaowei.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.zalmenia.kuaihaowei.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** Log in, register and find password, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks, waits for a toast and returns its text. */
	static String toast(View v) {
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static String toast(Activity a, int id) {
		return toast(a.findViewById(id));
	}

	/** Clicks a dialog's button (its handler runs on the looper). */
	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The view showing text, or null. */
	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static View sheet(Activity a, String button) {
		return find(a.findViewById(android.R.id.content), button);
	}

	/** Asks for a code through the action sheet and fills it in. */
	static String sendCode(Activity a, String phone, String button) throws Exception {
		type(a, R.id.edt_username, phone);
		click(a, R.id.btn_send_code);
		String answer = toast(sheet(a, button));
		assertNull(sheet(a, button));
		type(a, R.id.edt_authcode, TestSupport.authCode(phone));
		return answer;
	}

	static void passwords(Activity a, String password, String confirm) {
		type(a, R.id.edt_password, password);
		type(a, R.id.edt_conf_password, confirm);
	}

	static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
	}

	static LoginActivity login(String phone, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.edt_username, phone);
		type(a, R.id.edt_password, password);
		toast(a, R.id.btn_login);
		return a;
	}

	static RegisterActivity register(String phone, String password) throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("验证码已发送，请注意查收短信", sendCode(a, phone, "发送短信验证码"));
		passwords(a, password, password);
		assertEquals("注册成功", toast(a, R.id.btn_register));
		return a;
	}

	@Test
	public void login() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("手机号不能空", toast(a, R.id.btn_login));
		type(a, R.id.edt_username, "13800000000");
		assertEquals("密码不能空", toast(a, R.id.btn_login));

		a = login("13800000000", "654321");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertNull(user().getString("uid", null));

		a = login("13800000000", "123456");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1", user().getString("uid", null));
		assertEquals("13800000000", user().getString("phone", null));

		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.text_find_password);
		assertEquals(FindPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.bt_right_txt);
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void register() throws Exception {
		String phone = "137" + (10000000 + (long) (Math.random() * 89999999));
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("语音验证码已发送，请注意接听", sendCode(a, phone, "发送语音验证码"));
		type(a, R.id.edt_authcode, "x" + TestSupport.authCode(phone));
		passwords(a, "pw1234", "pw1234");
		assertEquals("验证码错误", toast(a, R.id.btn_register));
		assertFalse(a.isFinishing());

		a = register(phone, "pw1234");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(phone, user().getString("phone", null));
	}

	/** On a freshly registered user, so that user 1 keeps its password. */
	@Test
	public void findPassword() throws Exception {
		String phone = "136" + (10000000 + (long) (Math.random() * 89999999));
		register(phone, "old123");
		FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		assertEquals("手机号不能空", toast(a, R.id.btn_send_code));
		type(a, R.id.edt_username, "1380000000");
		assertEquals("请输入正确的手机号", toast(a, R.id.btn_send_code));
		assertNull(sheet(a, "发送短信验证码"));
		type(a, R.id.edt_username, "");
		assertEquals("手机号不能为空", toast(a, R.id.btn_register));
		type(a, R.id.edt_username, phone);
		assertEquals("验证码不能为空", toast(a, R.id.btn_register));

		assertEquals("验证码已发送，请注意查收短信", sendCode(a, phone, "发送短信验证码"));
		assertEquals("密码不能为空", toast(a, R.id.btn_register));
		type(a, R.id.edt_password, "new123");
		assertEquals("确认密码不能为空", toast(a, R.id.btn_register));
		type(a, R.id.edt_conf_password, "new124");
		assertEquals("俩次输入密码不一样", toast(a, R.id.btn_register));
		type(a, R.id.edt_conf_password, "new123");
		assertEquals("密码修改成功", toast(a, R.id.btn_register));
		assertTrue(a.isFinishing());

		assertFalse(login(phone, "old123").isFinishing());
		assertTrue(login(phone, "new123").isFinishing());
	}
}
