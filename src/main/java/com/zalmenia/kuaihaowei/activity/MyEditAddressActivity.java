/*
 * Lets the user add a new address or edit or delete an existing one through server endpoints, and
 * can fill the address field from a one-shot device location. onCreate runs four steps: find the
 * views, fill them from the launching intent's extras, attach click handlers, and configure the
 * location client. A non-null "name" extra marks edit mode. That same test fills the fields, shows
 * the delete button and picks the update endpoint over the add endpoint. Server replies are JSON;
 * a "code" of "0" returns RESULT_OK and closes the screen, and the server's "message" is toasted
 * in every parsed case.
 */
package com.zalmenia.kuaihaowei.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.zalmenia.kuaihaowei.util.XutilsPost.IOAuthCallBack;
import com.zalmenia.kuaihaowei.views.CustomDialog;
import com.lidroid.xutils.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 编辑添加地址
 */
public class MyEditAddressActivity extends BaseActivity implements OnClickListener {

	private EditText text_username, text_phone;
	private EditText text_address;
	private TextView tv_title, tv_del;
	private Button bt_left, bt_right, btnDingwei;
	private RelativeLayout title_bg;
	/**
	 * Launching intent, captured in initView. Its extras decide edit versus add mode and carry the
	 * addressid that delete and update send.
	 */
	private Intent oldIntent;
	public LocationClient mLocationClient;
	/**
	 * Loading dialog created only by the location button and dismissed by myListener when a fix or
	 * failure arrives.
	 */
	private Dialog dialog;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run first because initData and initListeners read the views and oldIntent
		// that it assigns.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_my_address);
		initView();
		initData();
		initListeners();
		initLocationClient();
	}

	/**
	 * Only configures the client: high accuracy, bd09ll coordinates, address details and GPS. It
	 * is started later by the location button.
	 */
	private void initLocationClient() {
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开GPS

		mLocationClient.setLocOption(option);
	}

	private void initListeners() {
		bt_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// uid comes from the "user" preferences and is sent as null when none is stored.
				SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
				String uid = pref.getString("uid", null);
				Bundle data = oldIntent.getExtras();
				XutilsPost xutil = new XutilsPost();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("addressid", data.getString("addressid"));
				xutil.doPost(MyEditAddressActivity.this, "http://server.example/app/testserver/deladdress.php", params, new IOAuthCallBack() {
					@Override
					public void getIOAuthCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// On code "0" the caller gets RESULT_OK with an empty intent. The
							// message toast still runs after finish because finish does not end
							// this method.
							if (json.getString("code").equals("0")) {
								setResult(RESULT_OK, new Intent());
								finish();
							}
							Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		bt_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String text_username_str = text_username.getText().toString();
				String text_phone_str = text_phone.getText().toString();
				String text_address_str = text_address.getText().toString();
				// isBlank treats whitespace-only input as empty. Checks run name, then phone, then
				// address, and stop at the first failure, so only one toast appears.
				if (StringUtils.isBlank(text_username_str)) {
					Toast.makeText(getApplicationContext(), "名称不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isBlank(text_phone_str)) {
					Toast.makeText(getApplicationContext(), "联系电话不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isBlank(text_address_str)) {
					Toast.makeText(getApplicationContext(), "地址不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences pref = getSharedPreferences("user", Context.MODE_PRIVATE);
				String uid = pref.getString("uid", null);
				XutilsPost xutil = new XutilsPost();
				RequestParams params = new RequestParams();
				params.addQueryStringParameter("uid", uid);
				params.addQueryStringParameter("name", text_username_str);
				params.addQueryStringParameter("phone", text_phone_str);
				params.addQueryStringParameter("address", text_address_str);

				Bundle data = oldIntent.getExtras();// 传输过来的bundle
				String url = "http://server.example/app/testserver/";
				
				// Same edit-mode test as initData. For example, with extras name "A" and addressid
				// "12", the request goes to updateaddress.php with addressid=12; with no extras it
				// goes to addaddress.php without addressid.
				if (data != null && data.getString("name") != null) {
					url += "updateaddress.php";
					params.addQueryStringParameter("addressid", data.getString("addressid"));
				} else {
					url += "addaddress.php";
				}
				
				xutil.doPost(MyEditAddressActivity.this, url, params, new IOAuthCallBack() {
					@Override
					public void getIOAuthCallBack(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("code").equals("0")) {
								// Fields are read again when the reply arrives, so the returned
								// values are whatever the fields hold at that moment.
								String text_username_str = text_username.getText().toString();
								String text_phone_str = text_phone.getText().toString();
								String text_address_str = text_address.getText().toString();

								Bundle data = new Bundle();
								data.putString("name", text_username_str);
								data.putString("phone", text_phone_str);
								data.putString("address", text_address_str);
								// Hands the saved name, phone and address back to the caller as
								// result extras.
								setResult(RESULT_OK, new Intent().putExtras(data));
								finish();
							}
							Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	private void initData() {
		String type = getIntent().getStringExtra("type");
		String tv_title_text = "编辑地址";
		// Title defaults to the edit wording; only the "add" type switches it.
		if (type.equals("add"))
			tv_title_text = "添加地址";
		else if (type.equals("edit"))
			tv_title_text = "编辑地址";

		tv_title.setText(tv_title_text);
		tv_title.setTextColor(getResources().getColor(R.color.txt_title));
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_fanhui));

		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText("保存");
		bt_right.setTextColor(getResources().getColor(R.color.orange));

		title_bg.setBackgroundColor(getResources().getColor(R.color.white));

		Bundle data = oldIntent.getExtras();
		// In edit mode the three fields are prefilled; otherwise the delete button is hidden
		// because there is no addressid to delete.
		if (data != null && data.getString("name") != null) {
			text_username.setText(data.getString("name"));
			text_phone.setText(data.getString("phone"));
			text_address.setText(data.getString("address"));
		} else {
			tv_del.setVisibility(View.GONE);
		}
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		bt_left = (Button) findViewById(R.id.bt_left);
		bt_right = (Button) findViewById(R.id.bt_right_txt);

		title_bg = (RelativeLayout) findViewById(R.id.title_bg);

		text_username = (EditText) findViewById(R.id.text_username);
		text_address = (EditText) findViewById(R.id.text_address);
		text_phone = (EditText) findViewById(R.id.text_phone);

		oldIntent = getIntent();
		tv_del = (TextView) findViewById(R.id.tv_del);
		
		btnDingwei = (Button) findViewById(R.id.btn_dingwei);
		btnDingwei.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the location button is routed here; the title bar buttons and the delete button
		// have their own listeners.
		switch (v.getId()) {
		case R.id.btn_dingwei: // 定位
			// 创建加载动画
			dialog = CustomDialog.createLoadingDialog(context);
			dialog.show();
			mLocationClient.start();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering and stopping keeps the client from delivering fixes to a destroyed
		// activity.
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
	}

	/**
	 * 
	 * 定位结果回调，在此方法中处理定位结果
	 * 
	 */
	public BDLocationListener myListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// A fix counts as failed when it is null, has location type 167 or has no city. On
			// success only the street is written, replacing whatever the user typed.
			if (location == null || location.getLocType() == 167 || location.getCity() == null) {
				Toast.makeText(MyEditAddressActivity.this, "定位失败，请手动输入", Toast.LENGTH_SHORT).show();
			} else {
				text_address.setText(location.getStreet());
			}
		}
	};

}
