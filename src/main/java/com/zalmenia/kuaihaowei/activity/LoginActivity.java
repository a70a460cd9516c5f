/*
 * Runs the login screen: it checks that the phone number and password fields are not blank, POSTs
 * them with xUtils, and turns the reply into a Bundle through ResultInfo. The network callback
 * hands that Bundle to the handler as a what=1 Message. The handler closes the loading dialog and
 * shows the reply's message. On code "0" it also stores uid and phone in the "user" preferences
 * and finishes with RESULT_OK. onCreate must call initView before initData and initListeners,
 * because those two read the view fields it fills.
 */
package com.zalmenia.kuaihaowei.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.util.ResultInfo;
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

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
	private TextView								tv_title;
	private Button									bt_left;
	private Button									bt_right;
	private RelativeLayout							title_bg;
    /**
     * Loading dialog, built anew on each login attempt and dismissed by the handler, so the
     * handler expects a request to have set it before any what=1 message arrives.
     */
    private Dialog                                  dialog;
	private EditText								edt_username;
	private EditText								edt_password;
	private Button									btn_login;
	private TextView								text_find_password;
	/**
	 * The "user" preferences file opened in initView; the uid and phone written here are what
	 * MineActivity reads to decide whether someone is logged in.
	 */
	private SharedPreferences						preferences;
	private SimpleAdapter							adapter;
	/**
	 * Built while the activity is constructed on the main thread, so it runs the network result on
	 * the UI thread; only what=1 is handled.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case 1:
                dialog.dismiss();
                // Only the string code "0" counts as success; failures built locally in the
                // callback carry "1".
                if (data.getString("code").equals("0")) {
                    SharedPreferences.Editor editor = preferences.edit();
                    try {
                        // If "result" lacks uid or phone, the JSONException is only logged and
                        // nothing is committed, but the steps below still finish with RESULT_OK.
                        JSONObject json = new JSONObject(data.getString("result"));
                        editor.putString("uid", json.getString("uid"));
                        editor.putString("phone", json.getString("phone"));
                        // commit() writes synchronously, so the caller's refresh after this
                        // activity finishes already sees the new phone.
                        editor.commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    Intent intent = new Intent();
                    // The whole reply Bundle (code, message, result) goes back to the caller with
                    // the result.
                    intent.putExtras(data);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                // Runs for both outcomes, showing either the server's message or the local failure
                // text.
                Toast.makeText(getApplicationContext(), data.getString("message"), Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		initData();
		initListeners();
	}

	private void initListeners() {
		bt_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
				startActivity(intent);
				// Finishes so that leaving the registration screen does not land back on login.
				finish();
			}
		});
	
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String edt_username_str = edt_username.getText().toString();
				final String edt_password_str = edt_password.getText().toString();
				// isBlank also rejects whitespace-only input, so "   " counts as empty.
				if (StringUtils.isBlank(edt_username_str)) {
					// 提示手机号不能为空
					Toast.makeText(getApplicationContext(),"手机号不能空", Toast.LENGTH_SHORT).show();
					
				} else if (StringUtils.isBlank(edt_password_str)) {
					// 提示密码不能为空
					Toast.makeText(getApplicationContext(),"密码不能空", Toast.LENGTH_SHORT).show();
					
				} else {
					// 进行登录操作,并且存到SharedPreferences里
				    String path = "http://shop.example/app/testserver/login.php";
                    // The dialog is shown before the request and only dismissed when the handler
                    // gets the callback's message.
                    dialog = CustomDialog.createLoadingDialog(LoginActivity.this);
                    dialog.show();
                    RequestParams params = new RequestParams();
                    // 设置请求参数
                    params.addBodyParameter("username", edt_username_str);
                    params.addBodyParameter("password", edt_password_str);
                    HttpUtils http = new HttpUtils();
                    // Sets a 20000 ms cache expiry on this HttpUtils instance, which is created
                    // fresh per click.
                    http.configCurrentHttpCacheExpiry(20000);
                    http.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {
                        // Per-request state of the callback; only one of onFailure or onSuccess
                        // fills and sends this single Message.
                        ResultInfo  resultInfo = null;
                        Message     message = new Message();
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // Any HTTP error is reported as code "1" with a timeout text, so the
                            // screen stays open and only a toast appears.
                            resultInfo = new ResultInfo("1","访问超时", null);
                            message.setData(resultInfo.getBundle(resultInfo));
                            message.what = 1;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            try {
                                // A reply that is not valid JSON becomes code "1" with a
                                // parse-error text instead of crashing.
                                resultInfo = new ResultInfo(new JSONObject(responseInfo.result));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                resultInfo = new ResultInfo("1","解析错误", null); 
                            }
                            message.what = 1;
                            message.setData(resultInfo.getBundle(resultInfo));
                            handler.sendMessage(message);
                        }
                    });
				}
			}
		});

		// Not finished here, so Back from password recovery returns to this screen.
		text_find_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,FindPasswordActivity.class);
				startActivity(intent);
			}
		});

		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		bt_left = (Button) findViewById(R.id.bt_left);
		bt_right = (Button) findViewById(R.id.bt_right_txt);
		title_bg = (RelativeLayout) findViewById(R.id.title_bg);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		text_find_password = (TextView) findViewById(R.id.text_find_password);
		// Opened here because the handler and other methods use it later.
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	private void initData() {
		tv_title.setText("登录");
		tv_title.setTextColor(getResources().getColor(R.color.txt_title));
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_fanhui));
		bt_right.setVisibility(View.VISIBLE);
		bt_right.setText("注册");
		bt_right.setTextColor(getResources().getColor(R.color.orange));
		title_bg.setBackgroundColor(getResources().getColor(R.color.white));
	}
}
