/*
 * Feedback screen where the send button's text color follows whether the feedback box has text.
 * send validates the trimmed feedback, then posts it through XutilsPost with the stored uid and
 * the second field's contents, and toasts the server's message. Only the back and send buttons use
 * this activity as their click listener.
 */
package com.zalmenia.kuaihaowei.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.util.ResultInfo;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	private Button btnSend;
	private EditText etFeedBack;
	private EditText etMail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
	}

	private void initViews() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_bg);
		layout.setBackgroundColor(getResources().getColor(R.color.white));
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setTextColor(getResources().getColor(R.color.txt_title));
		tvTitle.setText("意见反馈");
		Button button = (Button) findViewById(R.id.bt_left);
		button.setOnClickListener(this);
		button.setVisibility(View.VISIBLE);
		btnSend = (Button) findViewById(R.id.bt_right_txt);
		btnSend.setTextColor(getResources().getColor(R.color.txt_desc));
		btnSend.setText("发送");
		btnSend.setVisibility(View.VISIBLE);
		btnSend.setOnClickListener(this);
		etFeedBack = (EditText) findViewById(R.id.et_feedback);
		etMail = (EditText) findViewById(R.id.et_email);
		// Only the feedback box is watched; edits to the second field do not change the button
		// color.
		etFeedBack.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_left:
			finish();
			break;
		case R.id.bt_right_txt:
			send();
			break;
		default:
			break;
		}
	}

	private void send() {
		SharedPreferences preferences = getSharedPreferences("user",
				Activity.MODE_PRIVATE);
		// uid is null when the user preferences hold no uid, and it is still sent.
		String uid = preferences.getString("uid", null);
		String fb = etFeedBack.getText().toString().trim();
		// The email field's text goes out under the phone parameter name, untrimmed.
		String phone = etMail.getText().toString();// 邮箱地址
		if (TextUtils.isEmpty(fb)) {
			Toast.makeText(this, "意见反馈不能为空", Toast.LENGTH_SHORT).show();
		} else {
			XutilsPost xutil = new XutilsPost();
			RequestParams params = new RequestParams();
			// All three values go as query string parameters even though the call is a POST.
			params.addQueryStringParameter("uid", uid);
			params.addQueryStringParameter("phone", phone);
			params.addQueryStringParameter("text", fb);
			xutil.doPost(this,
					"http://server.example/app/testserver/feedback.php", params,
					new XutilsPost.IOAuthCallBack() {
						@Override
						public void getIOAuthCallBack(String result) {
							// A reply that is not valid JSON, or that the ResultInfo constructor
							// rejects, is only printed and shows no toast.
							try {
								ResultInfo resultInfo = new ResultInfo(
										new JSONObject(result));
								Toast.makeText(getApplicationContext(),
										resultInfo.getMessage(),
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Uses the untrimmed length, unlike send. For example, two spaces give length 2 and an
		// orange button, yet send trims them to an empty string and shows the empty-feedback
		// toast.
		int length = etFeedBack.getText().toString().length();
		if (length == 0) {
			btnSend.setTextColor(getResources().getColor(R.color.txt_desc));
		} else {
			btnSend.setTextColor(getResources().getColor(R.color.orange));
		}

	}
}
