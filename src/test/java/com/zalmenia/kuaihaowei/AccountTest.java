package com.zalmenia.kuaihaowei;

import static com.zalmenia.kuaihaowei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.FindPasswordActivity;
import com.zalmenia.kuaihaowei.activity.LoginActivity;
import com.zalmenia.kuaihaowei.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in, register and find password, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Clicks, then waits for a toast (the server's answer) and returns its text. */
	static String clickForToast(Activity a, int id) {
		ShadowToast.reset();
		click(a, id);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** A view showing text under root, or null. */
	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Asks for a code (button text of the action sheet) and fills it in. */
	static String sendCode(Activity a, String phone, String button) throws Exception {
		type(a, R.id.edt_username, phone);
		click(a, R.id.btn_send_code);
		View root = a.findViewById(android.R.id.content);
		ShadowToast.reset();
		find(root, button).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(null, find(root, button));
		type(a, R.id.edt_authcode, TestSupport.authCode(phone));
		return ShadowToast.getTextOfLatestToast();
	}

	static void passwords(Activity a, String password, String confirm) {
		type(a, R.id.edt_password, password);
		type(a, R.id.edt_conf_password, confirm);
	}

	static String newPhone() {
		return "137" + (10000000 + (long) (Math.random() * 89999999));
	}

	static SharedPreferences user() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
	}

	static LoginActivity login(String phone, String password) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.edt_username, phone);
		type(a, R.id.edt_password, password);
		clickForToast(a, R.id.btn_login);
		return a;
	}

	static RegisterActivity register(String phone, String password) throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("验证码已发送，请注意查收短信", sendCode(a, phone, "发送短信验证码"));
		passwords(a, password, password);
		assertEquals("注册成功", clickForToast(a, R.id.btn_register));
		return a;
	}

	@Test
	public void login() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("手机号不能空", clickForToast(a, R.id.btn_login));
		type(a, R.id.edt_username, "13800000000");
		assertEquals("密码不能空", clickForToast(a, R.id.btn_login));

		a = login("13800000000", "654321");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals(null, user().getString("uid", null));

		a = login("13800000000", "123456");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("1", user().getString("uid", null));
		assertEquals("13800000000", user().getString("phone", null));
	}

	@Test
	public void loginOpensRegisterAndFindPassword() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.text_find_password);
		assertEquals(FindPasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.bt_right_txt);
		assertEquals(RegisterActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void register() throws Exception {
		String phone = newPhone();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("语音验证码已发送，请注意接听", sendCode(a, phone, "发送语音验证码"));
		type(a, R.id.edt_authcode, "x" + TestSupport.authCode(phone));
		passwords(a, "pw1234", "pw1234");
		assertEquals("验证码错误", clickForToast(a, R.id.btn_register));
		assertFalse(a.isFinishing());

		a = register(phone, "pw1234");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(phone, user().getString("phone", null));
		assertTrue(user().getString("uid", "").matches("\\d+"));
		// a registered phone gets no second code
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.edt_username, phone);
		click(a, R.id.btn_send_code);
		ShadowToast.reset();
		find(a.findViewById(android.R.id.content), "发送短信验证码").performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findPassword() throws Exception {
		String phone = newPhone();
		register(phone, "old123");
		FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		assertEquals("手机号不能空", clickForToast(a, R.id.btn_send_code));
		type(a, R.id.edt_username, "1380000000");
		assertEquals("请输入正确的手机号", clickForToast(a, R.id.btn_send_code));
		assertEquals(null, find(a.findViewById(android.R.id.content), "发送短信验证码"));

		FindPasswordActivity b = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(b, R.id.edt_username, "");
		assertEquals("手机号不能为空", clickForToast(b, R.id.btn_register));
		assertEquals("验证码已发送，请注意查收短信", sendCode(b, phone, "发送短信验证码"));
		String code = ((EditText) b.findViewById(R.id.edt_authcode)).getText().toString();
		type(b, R.id.edt_authcode, "");
		assertEquals("验证码不能为空", clickForToast(b, R.id.btn_register));
		type(b, R.id.edt_authcode, code);
		assertEquals("密码不能为空", clickForToast(b, R.id.btn_register));
		type(b, R.id.edt_password, "new123");
		assertEquals("确认密码不能为空", clickForToast(b, R.id.btn_register));
		type(b, R.id.edt_conf_password, "new124");
		assertEquals("俩次输入密码不一样", clickForToast(b, R.id.btn_register));
		type(b, R.id.edt_conf_password, "new123");
		assertEquals("密码修改成功", clickForToast(b, R.id.btn_register));
		assertTrue(b.isFinishing());

		assertFalse(login(phone, "old123").isFinishing());
		assertTrue(login(phone, "new123").isFinishing());
		assertEquals(phone, user().getString("phone", null));
	}
}
