package com.zalmenia.kuaihaowei;

import static com.zalmenia.kuaihaowei.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.activity.MyAddressActivity;
import com.zalmenia.kuaihaowei.activity.MyEditAddressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** 送餐地址：列表、新增/编辑/删除、定位、下单时选择 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	private MyAddressActivity list;
	private String uid;

	@Before
	public void setUp() throws Exception {
		uid = TestSupport.newUser();
		TestSupport.serviceType(1);
		list = open(new Intent().putExtra("tag", 1));
	}

	@After
	public void tearDown() {
		TestSupport.location(null, null, null, null);
	}

	private MyAddressActivity open(Intent intent) {
		MyAddressActivity a = Robolectric.buildActivity(MyAddressActivity.class, intent).setup().get();
		waitFor(() -> lv(a).getAdapter() != null);
		return a;
	}

	private static ListView lv(Activity a) {
		return (ListView) a.findViewById(R.id.list_address);
	}

	/** 打开列表启动的编辑页 */
	private MyEditAddressActivity edit(Intent started) {
		assertEquals(MyEditAddressActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(MyEditAddressActivity.class, started).setup().get();
	}

	private MyEditAddressActivity editRow() {
		ListView v = lv(list);
		v.getAdapter().getView(0, null, v).findViewById(R.id.btn_eidt).performClick();
		waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
		return edit(shadowOf(list).peekNextStartedActivityForResult().intent);
	}

	private static void fill(Activity e, String name, String phone, String address) {
		((EditText) e.findViewById(R.id.text_username)).setText(name);
		((EditText) e.findViewById(R.id.text_phone)).setText(phone);
		((EditText) e.findViewById(R.id.text_address)).setText(address);
	}

	/** 编辑页完成后把结果交回列表，等列表重新加载 */
	private void back(MyEditAddressActivity e, int count) {
		waitFor(e::isFinishing);
		Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
		shadowOf(list).receiveResult(started, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		waitFor(() -> lv(list).getAdapter().getCount() == count);
	}

	private String row(int i, int id) {
		ListView v = lv(list);
		return ((TextView) v.getAdapter().getView(i, null, v).findViewById(id)).getText().toString();
	}

	@Test
	public void addEditDelete() {
		assertEquals(0, lv(list).getAdapter().getCount());
		list.findViewById(R.id.tv_exit).performClick();
		MyEditAddressActivity e = edit(shadowOf(list).peekNextStartedActivityForResult().intent);
		fill(e, "王五", "13712345678", "北京市海淀区中关村1号");
		e.findViewById(R.id.bt_right_txt).performClick();
		back(e, 1);
		assertEquals("王五", row(0, R.id.text_username));
		assertEquals("13712345678", row(0, R.id.text_phone));
		assertEquals("北京市海淀区中关村1号", row(0, R.id.text_address));

		e = editRow();
		assertEquals("王五", ((EditText) e.findViewById(R.id.text_username)).getText().toString());
		((EditText) e.findViewById(R.id.text_address)).setText("北京市海淀区中关村2号");
		e.findViewById(R.id.bt_right_txt).performClick();
		back(e, 1);
		assertEquals("北京市海淀区中关村2号", row(0, R.id.text_address));

		e = editRow();
		e.findViewById(R.id.tv_del).performClick();
		back(e, 0);
	}

	@Test
	public void emptyFieldsRefusedAndLocate() {
		list.findViewById(R.id.tv_exit).performClick();
		MyEditAddressActivity e = edit(shadowOf(list).getNextStartedActivityForResult().intent);
		assertEquals("添加地址", ((TextView) e.findViewById(R.id.tv_title)).getText().toString());
		String[][] cases = {{" ", "137", "地址", "名称不能为空"}, {"王五", "", "地址", "联系电话不能为空"}, {"王五", "137", " ", "地址不能为空"}};
		for (String[] c : cases) {
			fill(e, c[0], c[1], c[2]);
			e.findViewById(R.id.bt_right_txt).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertFalse(e.isFinishing());
		}
		TestSupport.location(null, null, null, null);
		e.findViewById(R.id.btn_dingwei).performClick();
		waitFor(() -> "定位失败，请手动输入".equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.location("39.915", "116.404", "北京市", "东长安街");
		e.findViewById(R.id.btn_dingwei).performClick();
		TestSupport.waitLoading();
		assertEquals("东长安街", ((EditText) e.findViewById(R.id.text_address)).getText().toString());
		fill(e, "王五", "13712345678", "东长安街");
		e.findViewById(R.id.bt_right_txt).performClick();
		waitFor(e::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
	}

	@Test
	public void pickReturnsAddressToOrder() throws Exception {
		String id = TestSupport.post("addaddress.php", "uid", uid, "name", "赵六", "phone", "13600000000", "address", "王府井大街1号")
				.getJSONObject("result").getString("addressid");
		list = open(new Intent().putExtra("tag", 1));
		assertEquals(1, lv(list).getAdapter().getCount());
		ListView v = lv(list);
		v.performItemClick(v.getAdapter().getView(0, null, v), 0, 0);
		assertTrue(list.isFinishing());
		Intent r = shadowOf(list).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("2", r.getStringExtra("needRefresh"));
		assertEquals(id, r.getStringExtra("addressid"));
		assertEquals("赵六", r.getStringExtra("name"));
		assertEquals("13600000000", r.getStringExtra("phone"));
		assertEquals("王府井大街1号", r.getStringExtra("address"));
		// 返回键：通知下单页重新取默认地址
		list = open(new Intent().putExtra("tag", 1));
		list.findViewById(R.id.bt_left).performClick();
		assertEquals("1", shadowOf(list).getResultIntent().getStringExtra("needRefresh"));
		// 从“我的”打开：点击不返回
		list = open(new Intent());
		lv(list).performItemClick(null, 0, 0);
		assertFalse(list.isFinishing());
	}
}
