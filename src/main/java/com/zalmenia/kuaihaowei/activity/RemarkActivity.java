/*
 * Lets the user write an order remark, prefilled from the launching intent's "remark" extra, and
 * offers keywords fetched from the server that are appended to the text when tapped. onCreate
 * builds the views and then posts the request. The callback parses the keyword list into
 * remarkList, and changeUI feeds each name to the KeywordsFlow and animates it in. Confirm returns
 * the trimmed text as the "remarkString" result and finishes, while back finishes without setting
 * a result.
 */
package com.zalmenia.kuaihaowei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.entity.Message;
import com.zalmenia.kuaihaowei.entity.RemarkInfo;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.zalmenia.kuaihaowei.util.XutilsPost.IOAuthCallBack;
import com.zalmenia.kuaihaowei.views.KeywordsFlow;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class RemarkActivity extends BaseActivity implements OnClickListener {

	private Button btnBack;
	private Button btnRight;
	private EditText etRemark;
	private KeywordsFlow keywordsFlow;
	/**
	 * Stays null until a response with code 0 arrives; only changeUI reads it.
	 */
	private List<RemarkInfo> remarkList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark);

		initViews();

		// Must come after initViews, because the response callback writes into keywordsFlow.
		requestRemark();
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setTextColor(getResources().getColor(R.color.txt_title));
		tvTitle.setText("填写备注");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_bg);
		layout.setBackgroundColor(getResources().getColor(R.color.white));

		btnBack = (Button) findViewById(R.id.bt_left);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		btnRight = (Button) findViewById(R.id.bt_right_txt);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("确定");
		btnRight.setTextColor(getResources().getColor(R.color.orange));
		btnRight.setOnClickListener(this);

		etRemark = (EditText) findViewById(R.id.et_remark);
		String remark = getIntent().getStringExtra("remark");
		// A missing or empty extra leaves the field blank; otherwise the cursor goes after the
		// prefilled text, e.g. "no ice" puts it at index 6.
		if (remark != null && !"".equals(remark)) {
			etRemark.setText(remark);
			etRemark.setSelection(remark.length());
		}

		// KeywordsFlow
		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsflow);
		// The trailing l makes 800 a long literal.
		keywordsFlow.setDuration(800l);
		// The activity itself is the item listener, so keyword taps arrive in onClick and are
		// handled by its TextView branch.
		keywordsFlow.setOnItemClickListener(this);// 添加点击事件
	}

	private void requestRemark() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("servicetype", String.valueOf(servicetype));
		new XutilsPost().doPost(RemarkActivity.this,
				"http://api.example/app/testserver/orderbaklist.php", params,
				new IOAuthCallBack() {
					@Override
					public void getIOAuthCallBack(String result) {
						Message message = Message.parseMessage(result,
								RemarkActivity.this);
						// Code 0 counts as success. A null message produces neither keywords nor a
						// toast.
						if (message != null && message.getCode() == 0) {
							remarkList = RemarkInfo.parseRemarkInfo(result);
							changeUI();
						} else if (message != null) {
							Toast.makeText(RemarkActivity.this,
									message.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	private void changeUI() {
		// A null or empty list leaves the flow empty and skips the animation.
		if (remarkList != null && remarkList.size() > 0) {
			for (int i = 0; i < remarkList.size(); i++) {
				keywordsFlow.feedKeyword(remarkList.get(i).getName());
			}
			keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
			return;
		}
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by reference before the instanceof check. Button extends TextView,
		// so this order keeps back and confirm from being appended as keywords.
		if (v == btnBack) {
			finish();
		} else if (v == btnRight) {
			String remarkString = etRemark.getText().toString().trim();
			// Trimming first means whitespace-only input counts as empty and shows the toast
			// instead of returning a result.
			if (TextUtils.isEmpty(remarkString)) {
				Toast.makeText(this, "请填写备注信息", Toast.LENGTH_SHORT).show();
			} else {
				// The caller reads the remark from the "remarkString" extra of this result intent.
				setResult(
						RESULT_OK,
						new Intent(this, PlaceOrderActivity.class).putExtra(
								"remarkString", remarkString));
				finish();
			}
		} else if (v instanceof TextView) {
			TextView tv = (TextView) v;
			String keyword = tv.getText().toString();
			// Keywords are appended with no separator, e.g. "no ice" plus "spicy" gives "no
			// icespicy".
			String tempRemark = etRemark.getText().toString() + keyword;
			etRemark.setText(tempRemark);
			// Moves the cursor to the end of the new text so further typing continues after the
			// keyword.
			etRemark.setSelection(tempRemark.length());
		}
	}
}
