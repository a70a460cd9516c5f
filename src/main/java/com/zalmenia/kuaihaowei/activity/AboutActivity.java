/*
 * Shows the about screen: a white title bar, a back button whose click closes the activity, and a
 * version line built from the package's versionName.
 */
package com.zalmenia.kuaihaowei.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Must run before the text is set, since it assigns tvVersion.
		initViews();
		tvVersion.setText("筷好味安卓版   v"+getVersion());
	}
	
	private String getVersion() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		// Stays the result if the package lookup throws NameNotFoundException.
		String version = "1.0.0";
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	private void initViews() {
		RelativeLayout rlTitle=(RelativeLayout) findViewById(R.id.title_bg);
		rlTitle.setBackgroundColor(getResources().getColor(R.color.white));
		TextView tvTitle=(TextView) findViewById(R.id.tv_title);
		tvTitle.setText("关于");
		tvTitle.setTextColor(getResources().getColor(R.color.txt_title));
		Button btnBack=(Button) findViewById(R.id.bt_left);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setBackgroundResource(R.drawable.icon_fanhui);
		// This activity is the only click listener registered, so onClick finishes on any click
		// without checking which view was tapped.
		btnBack.setOnClickListener(this);
		tvVersion=(TextView) findViewById(R.id.tv_version);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
