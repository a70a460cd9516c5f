/*
 * Settings screen linking to feedback, the service terms page, update checking, about and logout.
 * Feedback and logout both depend on the "phone" entry in the "user" preferences. Without it, the
 * logout row is hidden and feedback opens LoginActivity instead. checkUpdate posts with no
 * parameters and, on code 0, reads the "result" field to choose between an up-to-date dialog and
 * an update dialog that passes the download URL to UpdateVersionUtil. Confirming logout clears
 * every "user" preference and finishes with RESULT_OK so the caller can react.
 */
package com.zalmenia.kuaihaowei.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.entity.Message;
import com.zalmenia.kuaihaowei.util.App;
import com.zalmenia.kuaihaowei.util.DensityUtil;
import com.zalmenia.kuaihaowei.util.UpdateVersionUtil;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.zalmenia.kuaihaowei.util.XutilsPost.IOAuthCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends BaseActivity implements OnClickListener {

	private TextView tvTitle;
	private Button btnBack;
	private TextView tvVersion;
	private TextView tvFeedback;
	private TextView tvServer;
	private TextView tvAboutUs;
	private TextView tvExit;
	/**
	 * Points at the same "user" file that holds the phone number; logout clears it through this
	 * reference.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		initViews();
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bg);
		titleBar.setBackgroundColor(getResources().getColor(R.color.white));
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("设置");
		tvTitle.setTextColor(getResources().getColor(R.color.txt_title));
		btnBack = (Button) findViewById(R.id.bt_left);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		tvFeedback = (TextView) findViewById(R.id.tv_feedback);
		// Each of these four rows must have both a left and a right compound drawable in the
		// layout, because handleImage resizes both.
		handleImage(tvFeedback);
		tvServer = (TextView) findViewById(R.id.tv_server);
		handleImage(tvServer);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		handleImage(tvVersion);
		tvAboutUs = (TextView) findViewById(R.id.tv_about);
		handleImage(tvAboutUs);
		tvExit = (TextView) findViewById(R.id.tv_exit);
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		String phone = getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("phone", null);
		// Visibility is decided only here, when the views are built, from whether a phone number
		// is stored.
		if (TextUtils.isEmpty(phone)) {
			tvExit.setVisibility(View.GONE);
		} else {
			tvExit.setVisibility(View.VISIBLE);
		}

		btnBack.setOnClickListener(this);
		tvFeedback.setOnClickListener(this);
		tvServer.setOnClickListener(this);
		tvVersion.setOnClickListener(this);
		tvAboutUs.setOnClickListener(this);
		tvExit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_version:
			checkUpdate();
			break;
		case R.id.tv_feedback:
			// Read again on each tap, so a login completed in LoginActivity takes effect the next
			// time the row is tapped.
			String phone = getSharedPreferences("user", Context.MODE_PRIVATE)
					.getString("phone", null);
			if (TextUtils.isEmpty(phone)) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				startActivity(new Intent(this, FeedbackActivity.class));
			}
			break;
		case R.id.tv_server:
			startActivity(new Intent(this, WebActivity.class).putExtra("goto",
					"http://api.example/app/testserver/ageeWord.html"));
			break;
		case R.id.tv_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.tv_exit:
			showAlertDialog();
			break;
		case R.id.bt_left:
			finish();
			break;
		}
	}

	private void checkUpdate() {
		new XutilsPost().doPost(SetActivity.this,
				"http://api.example/app/testserver/checkupdate.php", null, new IOAuthCallBack() {

			@Override
			public void getIOAuthCallBack(String result) {
				final Message message = Message.parseMessage(result,
						SetActivity.this);
				// Code 0 is success; any other parsed result or a null message falls to the else
				// branch, which shows the body's "message" field.
				if (message != null && message.getCode() == 0) {
					try {
						JSONObject jObject = new JSONObject(result);
						// 获取最新版本信息加载到Dialog中
						String resultString = jObject.getString("result");
						// An empty "result" means no newer version. Otherwise the string is parsed
						// again as an object carrying "v", "updateurl" and "updatedesc".
						if (TextUtils.isEmpty(resultString)) {
							// setCancelable(false) means the back key will not close the dialog;
							// only its button does.
							new AlertDialog.Builder(context)
									.setMessage("当前已是最新版本")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).setCancelable(false).create()
									.show();
						} else {
							JSONObject resultObject = new JSONObject(
									resultString);
							// getString throws JSONException if any of the three keys is missing.
							// The catch below only logs it, so no dialog appears in that case.
							final String version = resultObject.getString("v");
							final String updateurl = resultObject
									.getString("updateurl");
							final String updatedesc = resultObject.getString("updatedesc");
							new AlertDialog.Builder(context)
									.setTitle("发现可更新版本:v" + version)
									.setMessage(updatedesc)
									.setPositiveButton("更新",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// The download starts only when external storage is
													// mounted. Otherwise a toast is shown and
													// App.getInstance().popAll() is called.
													if (Environment
															.getExternalStorageState()
															.equals(Environment.MEDIA_MOUNTED)) {
														new UpdateVersionUtil()
																.updateVersion(
																		updateurl,
																		context);
													} else {
														Toast.makeText(context,
																"sd卡不可用", Toast.LENGTH_SHORT).show();
														App.getInstance()
																.popAll();
													}
												}
											})
									.setNegativeButton("以后再说",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).setCancelable(false).create()
									.show();

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Reparses the raw body to read "message". If the body is not valid JSON, the
					// error is only logged and nothing is shown.
					try {
						JSONObject jObject = new JSONObject(result);
						Toast.makeText(SetActivity.this,
								jObject.getString("message"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void showAlertDialog() {
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("确定退出当前账号")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// clear removes every key in "user", not only "phone". commit writes
						// synchronously, so the data is gone before the result is set.
						Editor editor = preferences.edit();
						editor.clear();
						editor.commit();
						// 返回成功
						setResult(RESULT_OK, new Intent());
						finish();
					}
				}).show();
	}

	private void handleImage(TextView v) {
		// Indexes 0 and 2 of getCompoundDrawables are the left and right drawables; the top and
		// bottom ones are dropped below.
		Drawable left = v.getCompoundDrawables()[0];
		Drawable right = v.getCompoundDrawables()[2];
		// Both icons get square bounds of 20 dp, converted to pixels by DensityUtil.dip2px.
		left.setBounds(0, 0, DensityUtil.dip2px(getApplicationContext(), 20.0f),
				DensityUtil.dip2px(getApplicationContext(), 20.0f));
		right.setBounds(0, 0,
				DensityUtil.dip2px(getApplicationContext(), 20.0f),
				DensityUtil.dip2px(getApplicationContext(), 20.0f));
		// setCompoundDrawables draws with the bounds set just above rather than the drawables'
		// intrinsic sizes, which is why the bounds are set first.
		v.setCompoundDrawables(left, null, right, null);
	}

}
