package com.zalmenia.kuaihaowei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
public class RegisterActivity extends BaseActivity implements ActionSheet.ActionSheetListener, View.OnClickListener {
	private EditText edt_username;
	private EditText edt_authcode;
	private EditText edt_password;
	private EditText edt_conf_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("注册");
		tv_title.setTextColor(getResources().getColor(R.color.txt_title));
		findViewById(R.id.title_bg).setBackgroundColor(getResources().getColor(R.color.white));
		findViewById(R.id.bt_left).setVisibility(View.VISIBLE);

		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_authcode = (EditText) findViewById(R.id.edt_authcode);
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_conf_password = (EditText) findViewById(R.id.edt_conf_password);
		for (int id : new int[] { R.id.bt_left, R.id.tv_xieyi, R.id.btn_send_code, R.id.btn_register }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		String edt_username_str = edt_username.getText().toString();
		switch (v.getId()) {
		case R.id.bt_left:
			finish();
			break;
		case R.id.tv_xieyi:
			// 用户协议
			startActivity(new Intent(this, WebActivity.class).putExtra("goto",
					"http://api.example/app/testserver/ageeWord.html"));
			break;
		case R.id.btn_send_code:
			if(StringUtils.isBlank(edt_username_str)){
				toast("手机号不能空");
			}else if(edt_username_str.length() < 11){
				toast("请输入正确的手机号");
			}else{
				showIos7ActionSheet();
			}
			break;
		case R.id.btn_register:
			String edt_authcode_str = edt_authcode.getText().toString();
			String edt_password_str = edt_password.getText().toString();
			String edt_conf_password_str = edt_conf_password.getText().toString();

			if(StringUtils.isBlank(edt_username_str)){
				toast("手机号不能为空");
			}else if(StringUtils.isBlank(edt_authcode_str)){
				toast("验证码不能为空");
			}else if(StringUtils.isBlank(edt_password_str)){
				toast("密码不能为空");
			}else if(StringUtils.isBlank(edt_conf_password_str)){
				toast("确认密码不能为空");
			}else if(! edt_conf_password_str.equals(edt_password_str)){
				toast("俩次输入密码不一样");
			}else{
				register(edt_username_str, edt_password_str, edt_authcode_str);
			}
			break;
		}
	}

	private void toast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 注册，成功后保存登录信息
	 */
	private void register(String phone, String password, String authcode) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("authcode", authcode);
		new XutilsPost().doPost(this, UrlConstants.REGISTER_URL, params, new XutilsPost.IOAuthCallBack() {
			@Override
			public void getIOAuthCallBack(String response) {
				Message message = Message.parseMessage(response, RegisterActivity.this);
				if (message == null) {
					return;
				}
				toast(message.getMessage());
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

	/**
	 * 发送验证码 codetype 2，语音 1，短信
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", edt_username.getText().toString());
		params.addQueryStringParameter("type", "1");
		params.addQueryStringParameter("codetype", index == 0 ? "2" : index == 1 ? "1" : "0");
		new XutilsPost().doPost(this, UrlConstants.SENDAUTHCODE_URL, params, new XutilsPost.IOAuthCallBack() {
			@Override
			public void getIOAuthCallBack(String result) {
				Message message = Message.parseMessage(result, RegisterActivity.this);
				if (message != null) {
					toast(message.getMessage());
				}
			}
		});
	}
}
