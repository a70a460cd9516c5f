package com.zalmenia.kuaihaowei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.constant.UrlConstants;
import com.zalmenia.kuaihaowei.entity.Message;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.zalmenia.kuaihaowei.views.ActionSheet;
import com.lidroid.xutils.http.RequestParams;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements ActionSheet.ActionSheetListener{
	private EditText edt_username;
	private EditText edt_authcode;
	private EditText edt_password;
	private EditText edt_conf_password;
	private Button btn_send_code;
	private Button btn_register;
	private RelativeLayout title_bg;
	private Button bt_left;
	private TextView tv_title;
	private LinearLayout text_show;
	private TextView tv_xieyi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
		initData();
		initListeners();
	}

	private void initListeners() {
		btn_send_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String edt_username_str = edt_username.getText().toString();

				if(StringUtils.isBlank(edt_username_str)){
					Toast.makeText(getApplicationContext(), "手机号不能空", Toast.LENGTH_SHORT).show();
				}else if(edt_username_str.length() < 11){
					Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}else{
					showIos7ActionSheet();
				}
			}
		});

		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 用户协议
		tv_xieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RegisterActivity.this, WebActivity.class).putExtra("goto",
						"http://api.example/app/testserver/ageeWord.html"));
			}
		});

		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String edt_username_str = edt_username.getText().toString();
				String edt_authcode_str = edt_authcode.getText().toString();
				String edt_password_str = edt_password.getText().toString();
				String edt_conf_password_str = edt_conf_password.getText().toString();

				if(StringUtils.isBlank(edt_username_str)){
					Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
				}else if(StringUtils.isBlank(edt_authcode_str)){
					Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else if(StringUtils.isBlank(edt_password_str)){
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				}else if(StringUtils.isBlank(edt_conf_password_str)){
					Toast.makeText(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_SHORT).show();
				}else if(! edt_conf_password_str.equals(edt_password_str)){
					Toast.makeText(getApplicationContext(), "俩次输入密码不一样", Toast.LENGTH_SHORT).show();
				}else{
					register(edt_username_str, edt_password_str, edt_authcode_str);
				}
			}
		});
	}

	/**
	 * 注册，成功后保存登录信息
	 */
	private void register(String phone, String password, String authcode) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", phone);
		params.addQueryStringParameter("password", password);
		params.addQueryStringParameter("authcode", authcode);
		new XutilsPost().doPost(this, UrlConstants.REGISTER_URL, params, new XutilsPost.IOAuthCallBack() {
			@Override
			public void getIOAuthCallBack(String response) {
				Message message = Message.parseMessage(response, RegisterActivity.this);
				if (message == null) {
					return;
				}
				Toast.makeText(getApplicationContext(), message.getMessage(), Toast.LENGTH_SHORT).show();
				if (message.getCode() == 0) {
					// 与登录相同，保存uid和手机号
					SharedPreferences.Editor editor = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
					try {
						JSONObject json = new JSONObject(new JSONObject(response).getString("result"));
						editor.putString("uid", json.getString("uid"));
						editor.putString("phone", json.getString("phone"));
						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	private void initData() {
		tv_title.setText("注册");
		tv_title.setTextColor(getResources().getColor(R.color.txt_title));

		bt_left.setVisibility(View.VISIBLE);
		bt_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_fanhui));

		title_bg.setBackgroundColor(getResources().getColor(R.color.white));

		text_show.setVisibility(View.VISIBLE);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		bt_left = (Button) findViewById(R.id.bt_left);
		title_bg = (RelativeLayout) findViewById(R.id.title_bg);

		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_authcode = (EditText) findViewById(R.id.edt_authcode);
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_conf_password = (EditText) findViewById(R.id.edt_conf_password);

		btn_send_code = (Button) findViewById(R.id.btn_send_code);

		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setText("注册");

		text_show = (LinearLayout) findViewById(R.id.text_show);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
	}

	/**
	 * 获取验证码
	 */
	public void showIos7ActionSheet() {
		setTheme(R.style.ActionSheetStyleIOS7);

		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("发送语音验证码", "发送短信验证码")
				.setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		String codetype = "0";
		switch (index) {
		case 0:
			codetype = "2";
			break;
		case 1:
			codetype = "1";
			break;
		}

		String edt_username_str = edt_username.getText().toString();

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", edt_username_str);
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("codetype", codetype);
		new XutilsPost().doPost(this, UrlConstants.SENDAUTHCODE_URL, params, new XutilsPost.IOAuthCallBack() {
			@Override
			public void getIOAuthCallBack(String result) {
				Message message = Message.parseMessage(result, RegisterActivity.this);
				if (message != null) {
					Toast.makeText(getApplicationContext(), message.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
