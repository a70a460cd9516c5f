/*
 * Checks MineActivity signed out and signed in. shows compares the visibility of the login button
 * and of the phone header against a given phone, or null for signed out. opens clicks an entry and
 * asserts which screen it started, so the same rows lead to LoginActivity when signed out and to
 * the address and voucher screens when signed in. The signed-out test logs in through
 * AccountTest.login and feeds that activity's result back to Mine.
 */
package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.view.View;

import com.zalmenia.kuaihaowei.activity.*;

import org.junit.*;
import org.robolectric.shadows.ShadowAlertDialog;

/** 我的, signed out and in. */
public class MineTest extends TestSupport {
	private MineActivity mine;

	private void opens(int id, Class<?> screen) {
		click(mine, id);
		nextStarted(mine, screen);
	}

	/** Mine shows 登录 (signed out) or the phone. */
	private void shows(String phone) {
		assertEquals(phone == null ? View.VISIBLE : View.GONE, visibility(mine, R.id.btn_login));
		assertEquals(phone == null ? View.GONE : View.VISIBLE, visibility(mine, R.id.tv_userhead));
		if (phone != null) {
			assertEquals(phone, text(mine, R.id.tv_userhead));
		}
	}

	@Test
	public void signedOutThenLogIn() {
		mine = launch(MineActivity.class);
		shows(null);
		opens(R.id.tv_myaddress, LoginActivity.class);
		opens(R.id.tv_myjuan, LoginActivity.class);

		click(mine, R.id.btn_login);
		// The login button starts LoginActivity for a result; the intent is kept so the login
		// activity's own result code and intent can be handed back.
		Intent intent = shadowOf(mine).getNextStartedActivityForResult().intent;
		Activity login = AccountTest.login("13800000000", "123456");
		shadowOf(mine).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		shows("13800000000");
	}

	@Test
	public void signedIn() {
		signIn("1", "13800000000");
		mine = launch(MineActivity.class);
		shows("13800000000");
		opens(R.id.tv_myaddress, MyAddressActivity.class);
		opens(R.id.tv_myjuan, MyVoucherActivity.class);

		// The call entry shows a titled dialog; its positive button starts ACTION_CALL with the
		// service number.
		click(mine, R.id.tv_call);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("客服电话", shadowOf(dialog).getTitle().toString());
		assertEquals("呼叫", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		opens(R.id.btn_set, SetActivity.class);
	}
}
