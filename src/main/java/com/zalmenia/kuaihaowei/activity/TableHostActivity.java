/*
 * Builds the main tabbed screen: a TabHost whose tabs each host an activity, switched through a
 * RadioGroup. The servicetype int from the "servicetype" preferences picks the first tab's label
 * and icon. Values 1, 2 and 3 all open HomeActivity under different names and drawables, and any
 * other value adds no first tab. The order, mine and collection tabs follow in that order. The
 * radio listener maps each button id to a tab tag, so tags rather than tab positions tie the
 * buttons to the tabs.
 */
package com.zalmenia.kuaihaowei.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.util.DensityUtil;

public class TableHostActivity extends TabActivity {
	private RadioGroup radioGroup;
	/**
	 * Public and static, so other classes can reach it as TableHostActivity.tabHost; it is
	 * assigned in initViews.
	 */
	public static TabHost tabHost;
	private TextView main_tab_new_message;
	private int servicetype;
	private RadioButton radioButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.table_host);
		SharedPreferences sharedPreferences=getSharedPreferences("servicetype", Context.MODE_PRIVATE);
		// Defaults to 0 when nothing is stored, which falls to the default branch and adds no
		// first tab.
		servicetype=sharedPreferences.getInt("servicetype",0);
		// initViews must run first, because the switch below uses tabHost and radioButton, which
		// it assigns.
		initViews();
		switch (servicetype) {
		case 1:
			Intent intent = new Intent().setClass(this, HomeActivity.class);
			// All three service types tag this tab "外卖" even when the indicator text differs, so
			// the listener's single tag lookup for main_tab_addExam works for each of them.
			TabSpec tabSpec = tabHost.newTabSpec("外卖")
					.setIndicator("外卖")
					.setContent(intent);
			tabHost.addTab(tabSpec);
			
			Drawable drawableTop = getResources().getDrawable(R.drawable.bg_checkbox_icon_menu_0);
			// The bounds are set explicitly to 20dp square, converted to pixels, because
			// setCompoundDrawables draws the drawable with whatever bounds it has.
			drawableTop.setBounds(0, 0, DensityUtil.dip2px(getApplicationContext(), 20), DensityUtil.dip2px(getApplicationContext(), 20));
			radioButton.setCompoundDrawables(null,drawableTop , null, null);
			radioButton.setText("外卖");
			break;
		case 2:
			intent = new Intent().setClass(this, HomeActivity.class);
			tabSpec = tabHost.newTabSpec("外卖")
					.setIndicator("准成品")
					.setContent(intent);
			tabHost.addTab(tabSpec);
			
			drawableTop = getResources().getDrawable(R.drawable.bg_checkbox_icon_menu_00);
			drawableTop.setBounds(0, 0, DensityUtil.dip2px(getApplicationContext(), 20), DensityUtil.dip2px(getApplicationContext(), 20));
			radioButton.setCompoundDrawables(null,drawableTop , null, null);
			radioButton.setText("准成品");
			break;
		case 3:
			intent = new Intent().setClass(this, HomeActivity.class);
			tabSpec = tabHost.newTabSpec("外卖")
					.setIndicator("半成品")
					.setContent(intent);
			tabHost.addTab(tabSpec);
			
			drawableTop = getResources().getDrawable(R.drawable.bg_checkbox_icon_menu_000);
			drawableTop.setBounds(0, 0, DensityUtil.dip2px(getApplicationContext(), 20), DensityUtil.dip2px(getApplicationContext(), 20));
			radioButton.setCompoundDrawables(null,drawableTop , null, null);
			radioButton.setText("半成品");
			break;

		default:
			break;
		}
		Intent intent = new Intent().setClass(this, OrderActivity.class);
		TabSpec tabSpec = tabHost.newTabSpec("订单")
				.setIndicator("订单")
				.setContent(intent);
		tabHost.addTab(tabSpec);
		intent = new Intent().setClass(this, MineActivity.class);
		tabSpec = tabHost.newTabSpec("我的")
				.setIndicator("我的")
				.setContent(intent);
		tabHost.addTab(tabSpec);
		intent = new Intent().setClass(this, MyCollectionActivity.class);
		tabSpec = tabHost.newTabSpec("收藏")
				.setIndicator("收藏")
				.setContent(intent);
		tabHost.addTab(tabSpec);
		
		
			


		// Switching goes by tag, so reordering the addTab calls keeps the mapping intact. A
		// checked id not listed here leaves the current tab unchanged.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.main_tab_addExam:
					tabHost.setCurrentTabByTag("外卖");
					break;
				case R.id.main_tab_myExam:
					tabHost.setCurrentTabByTag("订单");
					break;
				case R.id.main_tab_message:

					tabHost.setCurrentTabByTag("我的");
					break;

				case R.id.main_tab_settings:

					tabHost.setCurrentTabByTag("收藏");
					break;
				}

			}
		});

	}

	private void initViews() {
		tabHost = this.getTabHost();
		radioGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		// The first radio button is kept in a field and not passed to handleImage, since onCreate
		// replaces its drawable and text according to the service type.
		radioButton=(RadioButton) findViewById(R.id.main_tab_addExam);
		RadioButton main_tab_myExam = (RadioButton) findViewById(R.id.main_tab_myExam);
		RadioButton main_tab_message = (RadioButton) findViewById(R.id.main_tab_message);
		RadioButton main_tab_settings = (RadioButton) findViewById(R.id.main_tab_settings);
		handleImage(main_tab_myExam);
		handleImage(main_tab_message);
		handleImage(main_tab_settings);
		
	}
	
	private void handleImage(RadioButton v){
		// Index 1 of getCompoundDrawables is the top drawable. It is resized to 20dp square and
		// set back, matching the size used for the first button.
		Drawable d = v.getCompoundDrawables()[1];
		d.setBounds(0, 0, DensityUtil.dip2px(getApplicationContext(), 20), DensityUtil.dip2px(getApplicationContext(), 20));
		v.setCompoundDrawables(null, d, null, null);
	}
	
}
