package com.zalmenia.kuaihaowei;

import static com.zalmenia.kuaihaowei.AccountTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
	private MineActivity a;

	private String started(int id) {
		click(a, id);
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Mine shows 登录 (signed out) or the phone. */
	private void shows(String phone) {
		assertEquals(phone == null ? View.VISIBLE : View.GONE, a.findViewById(R.id.btn_login).getVisibility());
		TextView head = (TextView) a.findViewById(R.id.tv_userhead);
		assertEquals(phone == null ? View.GONE : View.VISIBLE, head.getVisibility());
		if (phone != null) {
			assertEquals(phone, head.getText().toString());
		}
	}

	@Test
	public void signedOutThenLogIn() {
		a = Robolectric.buildActivity(MineActivity.class).setup().get();
		shows(null);
		assertEquals(LoginActivity.class.getName(), started(R.id.tv_myaddress));
		assertEquals(LoginActivity.class.getName(), started(R.id.tv_myjuan));

		click(a, R.id.btn_login);
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity b = login("13800000000", "123456");
		shadowOf(a).receiveResult(intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		shows("13800000000");
	}

	@Test
	public void signedIn() {
		TestSupport.signIn("1", "13800000000");
		a = Robolectric.buildActivity(MineActivity.class).setup().get();
		shows("13800000000");
		assertEquals(MyAddressActivity.class.getName(), started(R.id.tv_myaddress));
		assertEquals(MyVoucherActivity.class.getName(), started(R.id.tv_myjuan));

		click(a, R.id.tv_call);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("客服电话", shadowOf(dialog).getTitle().toString());
		assertEquals("呼叫", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		assertEquals(SetActivity.class.getName(), started(R.id.btn_set));
	}
}
