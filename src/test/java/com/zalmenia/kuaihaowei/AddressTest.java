/*
 * Tests the address list (MyAddressActivity) and its edit screen (MyEditAddressActivity) for a
 * newly made user. The list starts the edit screen for a result; edit() launches that started
 * intent directly, and back() feeds the edit screen's result to the list and waits for the list to
 * reload. A tag extra of 1 makes a row click return the picked address.
 */
package com.zalmenia.kuaihaowei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;

import com.zalmenia.kuaihaowei.activity.*;

import org.junit.*;

/** 送餐地址：列表、新增/编辑/删除、定位、下单时选择 */
public class AddressTest extends TestSupport {
	private MyAddressActivity addresses;
	private String uid;

	@Before
	public void setUp() throws Exception {
		uid = newUser();
		serviceType(1);
		addresses = open(new Intent().putExtra("tag", 1));
	}

	private MyAddressActivity open(Intent intent) {
		MyAddressActivity opened = launch(MyAddressActivity.class, intent);
		// The list loads in the background, and its adapter is set once data arrives.
		waitFor(() -> list(opened).getAdapter() != null);
		return opened;
	}

	private static ListView list(Activity activity) {
		return activity.findViewById(R.id.list_address);
	}

	/** Starts the edit screen the list asked for. */
	private MyEditAddressActivity edit() {
		// peek leaves the started intent in place; back() later takes it with getNext.
		waitFor(() -> shadowOf(addresses).peekNextStartedActivityForResult() != null);
		Intent started = shadowOf(addresses).peekNextStartedActivityForResult().intent;
		assertEquals(MyEditAddressActivity.class.getName(), started.getComponent().getClassName());
		return launch(MyEditAddressActivity.class, started);
	}

	private static void fill(Activity edit, String name, String phone, String address) {
		type(edit, R.id.text_username, name);
		type(edit, R.id.text_phone, phone);
		type(edit, R.id.text_address, address);
	}

	/** Hands the edit screen's result back to the list and waits until it has reloaded. */
	private void back(MyEditAddressActivity edit, int count) {
		waitFor(edit::isFinishing);
		// Taking the intent clears it, so the next edit() waits for a new one.
		Intent started = shadowOf(addresses).getNextStartedActivityForResult().intent;
		// Kept so that the wait below needs a new adapter, not the old one with a matching count.
		ListAdapter before = list(addresses).getAdapter();
		shadowOf(addresses).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> list(addresses).getAdapter() != before && list(addresses).getAdapter().getCount() == count);
	}

	@Test
	public void addEditDelete() {
		assertEquals(0, list(addresses).getAdapter().getCount());
		// tv_exit on the list opens a blank edit screen for a new address.
		click(addresses, R.id.tv_exit);
		MyEditAddressActivity edit = edit();
		fill(edit, "王五", "13712345678", "北京市海淀区中关村1号");
		click(edit, R.id.bt_right_txt);
		back(edit, 1);
		assertEquals("王五|13712345678|北京市海淀区中关村1号",
				texts(row(list(addresses), 0), R.id.text_username, R.id.text_phone, R.id.text_address));

		click(row(list(addresses), 0), R.id.btn_eidt);
		edit = edit();
		assertEquals("王五", text(edit, R.id.text_username));
		type(edit, R.id.text_address, "北京市海淀区中关村2号");
		click(edit, R.id.bt_right_txt);
		back(edit, 1);
		assertEquals("北京市海淀区中关村2号", text(row(list(addresses), 0), R.id.text_address));

		click(row(list(addresses), 0), R.id.btn_eidt);
		edit = edit();
		click(edit, R.id.tv_del);
		// Deleting from the edit screen empties the list.
		back(edit, 0);
	}

	@Test
	public void emptyFieldsRefusedAndLocate() {
		click(addresses, R.id.tv_exit);
		MyEditAddressActivity edit = edit();
		assertEquals("添加地址", text(edit, R.id.tv_title));
		// Blank text counts as empty; each row holds a name, phone, address and the expected
		// toast.
		String[][] cases = {{" ", "137", "地址", "名称不能为空"}, {"王五", "", "地址", "联系电话不能为空"}, {"王五", "137", " ", "地址不能为空"}};
		for (String[] c : cases) {
			fill(edit, c[0], c[1], c[2]);
			assertEquals(c[3], toast(edit, R.id.bt_right_txt));
			assertFalse(edit.isFinishing());
		}
		// With no location found, the locate button reports failure.
		location(null, null, null, null);
		click(edit, R.id.btn_dingwei);
		waitForToast("定位失败，请手动输入");
		location("39.915", "116.404", "北京市", "东长安街");
		click(edit, R.id.btn_dingwei);
		waitLoading();
		// A found location fills the street into the address field.
		assertEquals("东长安街", text(edit, R.id.text_address));
		fill(edit, "王五", "13712345678", "东长安街");
		click(edit, R.id.bt_right_txt);
		waitFor(edit::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
	}

	@Test
	public void pickReturnsAddressToOrder() throws Exception {
		// The address is added directly on the server, and the list is opened again to load it.
		String id = post("addaddress.php", "uid", uid, "name", "赵六", "phone", "13600000000", "address", "王府井大街1号")
				.getJSONObject("result").getString("addressid");
		addresses = open(new Intent().putExtra("tag", 1));
		assertEquals(1, list(addresses).getAdapter().getCount());
		list(addresses).performItemClick(row(list(addresses), 0), 0, 0);
		assertTrue(addresses.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(addresses).getResultCode());
		// A picked row returns needRefresh 2 along with the address id and fields.
		assertEquals("2|" + id + "|赵六|13600000000|王府井大街1号", extras(shadowOf(addresses).getResultIntent(),
				"needRefresh", "addressid", "name", "phone", "address"));
		// 返回键：通知下单页重新取默认地址
		addresses = open(new Intent().putExtra("tag", 1));
		click(addresses, R.id.bt_left);
		assertEquals("1", shadowOf(addresses).getResultIntent().getStringExtra("needRefresh"));
		// 从“我的”打开：点击不返回
		addresses = open(new Intent());
		// Without the tag, a row click leaves the list open.
		list(addresses).performItemClick(null, 0, 0);
		assertFalse(addresses.isFinishing());
	}
}
