/*
 * Password reset screen built on the register layout. The send-code button checks the phone field
 * and opens an action sheet whose choice requests a voice or SMS code. The submit button validates
 * the form and posts the reset. The reset callback turns its outcome into a Message with what 2
 * and a ResultInfo bundle. The handler then closes the loading dialog, toasts the message and
 * finishes the activity when the code is "0".
 */
package com.zalmenia.kuaihaowei.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.util.ResultInfo;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.zalmenia.kuaihaowei.views.ActionSheet;
import com.zalmenia.kuaihaowei.views.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements ActionSheet.ActionSheetListener{
	private EditText edt_username;
	private EditText edt_authcode;
	private EditText edt_password;
	private EditText edt_conf_password;
	private Button btn_send_code;
	private Button btn_register;
	private RelativeLayout title_bg;
	private Button bt_left;
	private TextView tv_title;
	/**
	 * Created on each valid submit and dismissed by the handler's what 2 branch.
	 */
	private Dialog dialog;
	private LinearLayout text_show;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		// Order matters: initData and initListeners use the views that initView looks up.
		initView();
		initData();
		
		initListeners();
	}
	
	private void initListeners() {
		btn_send_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String edt_username_str = edt_username.getText().toString();
				
				// Blank input is rejected first, then only the length is checked. Any non-blank
				// entry of 11 or more characters passes, while a 10-character entry gets the
				// invalid-number toast.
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
		
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String edt_username_str = edt_username.getText().toString();
				String edt_authcode_str = edt_authcode.getText().toString();
				String edt_password_str = edt_password.getText().toString();
				String edt_conf_password_str = edt_conf_password.getText().toString();
				
				// Checks run in order, only the first failure is toasted, and the request goes out
				// only when all pass. Blank includes whitespace-only, but the password match is
				// exact, so a trailing space in just one of the two fields counts as a mismatch.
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
					// 参数
					RequestParams params = new RequestParams();
					// This request sends form body parameters, while the send-code request uses
					// query string parameters.
					params.addBodyParameter("username", edt_username_str);
					params.addBodyParameter("password", edt_password_str);
					params.addBodyParameter("authcode", edt_authcode_str);
					
					dialog = CustomDialog.createLoadingDialog(FindPasswordActivity.this);
					dialog.show();
					
					HttpUtils http = new HttpUtils();
					// Sets the cache expiry of this HttpUtils instance to 20000 milliseconds; it
					// is not a request timeout.
					http.configCurrentHttpCacheExpiry(20000);
					http.send(HttpRequest.HttpMethod.POST,"http://server.example/app/testserver/resetpassword.php", params,	new RequestCallBack<String>() {
						ResultInfo resultInfo = null;
						// Each callback object owns one Message, and whichever of onFailure or
						// onSuccess runs fills it and sends it.
						Message message = new Message(); 
						@Override
						public void onFailure(HttpException error, String msg) {
							// Any transport failure maps to code "1" with a fixed timeout text,
							// whatever the actual cause.
							resultInfo = new ResultInfo("1", "访问超时", null);
							
							// The handler reads the message and code keys from this bundle.
							message.setData(resultInfo.getBundle(resultInfo));
							message.what = 2;
							
							handler.sendMessage(message);
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								resultInfo = new ResultInfo(new JSONObject(responseInfo.result));
								
							} catch (JSONException e) {
								e.printStackTrace();
								// An unparseable body also maps to code "1", so the screen stays
								// open.
								resultInfo = new ResultInfo("1", "解析错误", null);
							}
							
							message.what = 2;
							message.setData(resultInfo.getBundle(resultInfo));
							
							handler.sendMessage(message);
						}
					});
				}
			}
		});
	}

	private void initData() {
		tv_title.setText("找回密码");
		tv_title.setTextColor(getResources().getColor(R.color.txt_title));
		
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_fanhui));
        
        title_bg.setBackgroundColor(getResources().getColor(R.color.white));
		
		text_show.setVisibility(View.GONE);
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
		btn_register.setText("提交");
		
		text_show = (LinearLayout) findViewById(R.id.text_show);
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

	/**
	 * Nothing happens on dismissal or cancel; the entered data stays in place.
	 */
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Index 0, the first title offering a voice code, gives codetype "2", and index 1, the SMS
		// title, gives "1". Any other index keeps "0".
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
		
		XutilsPost xutil = new XutilsPost();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", edt_username_str);
		// type is fixed at "2" for this screen's code requests.
		params.addQueryStringParameter("type", "2");
		params.addQueryStringParameter("codetype", codetype);
		xutil.doPost(this,"http://server.example/app/testserver/sendauthcode.php", params,new XutilsPost.IOAuthCallBack() {
			@Override
			public void getIOAuthCallBack(String result) {
				try {
					ResultInfo resultInfo = new ResultInfo(new JSONObject(result));
					Toast.makeText(getApplicationContext(), resultInfo.getMessage(), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					// A reply that is not valid JSON is only printed, with no toast.
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Created while the activity is constructed, so it runs on the main thread and can dismiss the
	 * dialog and show toasts on behalf of the network callbacks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), bundle.getString("message"), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), bundle.getString("message"), Toast.LENGTH_SHORT).show();
				// Code "0" closes the screen; any other code, including the "1" from failures,
				// keeps it open for another try.
				if(bundle.getString("code").equals("0")){
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
}
