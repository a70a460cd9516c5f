/*
 * Lets the user choose a location and returns it to the caller as string latitude, longitude and
 * address extras. There are three sources: the device's current fix, keyword suggestions that are
 * geocoded once picked, or a local database history of recent picks. One list view shows either
 * the history or the suggestions. dateType records which one, so onItemClick indexes the matching
 * list. Typing requests suggestions on each change, and clearing the input brings the history
 * back. A geocoded pick is returned and then saved to the history unless an identical row exists,
 * with the history capped at six rows.
 */
package com.zalmenia.kuaihaowei.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.adapter.HistoryAdapter;
import com.zalmenia.kuaihaowei.adapter.PoiAdapter;
import com.zalmenia.kuaihaowei.entity.Table_address;
import com.zalmenia.kuaihaowei.util.DensityUtil;
import com.zalmenia.kuaihaowei.util.LoadViewHelper;
import com.zalmenia.kuaihaowei.views.CustomDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class MyLocationActivity extends BaseActivity implements OnClickListener, TextWatcher, OnItemClickListener, OnGetSuggestionResultListener, OnGetGeoCoderResultListener {
	private Button btnSearch;
	private EditText et_input;
	private ListView listview;
	private SuggestionSearch mSuggestionSearch;
	private PoiAdapter poiAdapter;
	private HistoryAdapter historyAdapter;

	private List<PoiInfo> poiList;
	/**
	 * Latest suggestion list; onItemClick indexes it when dateType is 1.
	 */
	private List<SuggestionInfo> allSuggestions;
	private GeoCoder coder;
	private LoadViewHelper loadViewHelper;
	/**
	 * History rows currently shown; onItemClick indexes them when dateType is 0.
	 */
	private List<Table_address> tableAddressList;

	private TextView tvLocation, tvClean;
	private Dialog dialog;
	public LocationClient mLocationClient;
	/**
	 * 0 means the list shows history and 1 means it shows suggestions. It must match the adapter
	 * on screen, or a tapped position reads the wrong list.
	 */
	private int dateType = 0;
	DbUtils db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		// The database and views must exist before paddingHistoryListview, which queries one and
		// fills the other.
		db = DbUtils.create(this);
		initViews();
		paddingHistoryListview();
		// 初始化百度Sdk
		SDKInitializer.initialize(getApplication());
		initLocationClient();
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		coder = GeoCoder.newInstance();
		coder.setOnGetGeoCodeResultListener(this);

		loadViewHelper = new LoadViewHelper(findViewById(R.id.layout_nodata));

	}

	private void paddingHistoryListview() {
		try {
			dateType = 0;
			// Newest six rows by descending id. The clean button is shown only when at least one
			// row exists.
			tableAddressList = db.findAll(Selector.from(Table_address.class).orderBy("id", true).limit(6).offset(0));
			if (tableAddressList != null && tableAddressList.size() > 0) {
				tvClean.setVisibility(View.VISIBLE);
			} else {
				tvClean.setVisibility(View.GONE);
			}
			// setAdapter is called even when reusing the adapter, because the list may currently
			// show the suggestion adapter.
			if (historyAdapter != null) {
				historyAdapter.setData(tableAddressList);
				historyAdapter.notifyDataSetChanged();
				listview.setAdapter(historyAdapter);
			} else {
				historyAdapter = new HistoryAdapter(context, tableAddressList);
				listview.setAdapter(historyAdapter);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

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

	private void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setTextColor(getResources().getColor(R.color.white));
		tvTitle.setText("定位中");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_bg);
		layout.setBackgroundColor(getResources().getColor(R.color.orange));
		Button btnBack = (Button) findViewById(R.id.bt_left);
		btnBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_fanhui_white));
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		et_input = (EditText) findViewById(R.id.et_inputword);
		et_input.addTextChangedListener(this);
		et_input.requestFocus();
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);

		tvLocation = (TextView) findViewById(R.id.tv_location);
		handleImage(tvLocation);
		tvLocation.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.lv_dingwei);
		listview.setOnItemClickListener(this);
		tvClean = (TextView) findViewById(R.id.tv_clean);
		tvClean.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			String string = et_input.getText().toString();
			// An empty keyword only toasts. Otherwise the clean button is hidden, since the list
			// is about to show suggestions.
			if (TextUtils.isEmpty(string)) {
				Toast.makeText(this, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			} else {
				tvClean.setVisibility(View.GONE);
				search(string);
			}

			break;
		case R.id.tv_location:// 定位
			// 创建加载动画
			dialog = CustomDialog.createLoadingDialog(context);
			dialog.show();
			mLocationClient.start();
			break;
		case R.id.tv_clean:
			try {
				// Removes every history row, then reloads, which leaves an empty list and hides
				// the clean button.
				db.deleteAll(Table_address.class);
				paddingHistoryListview();
			} catch (DbException e) {
				e.printStackTrace();
			}
			break;
		case R.id.bt_left:// 返回
			finish();
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs on every edit, so a suggestion request is sent per keystroke; an emptied field
		// switches back to the history.
		if (et_input.getText().toString().length() == 0) {
			paddingHistoryListview();
		} else {
			tvClean.setVisibility(View.GONE);
			search(s);
		}

	}

	private void search(CharSequence s) {
		// Suggestions are limited to one fixed city name regardless of the user's location.
		mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(s.toString()).city("北京"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the search, geocoder and location client so no callbacks reach a destroyed
		// activity.
		mSuggestionSearch.destroy();
		coder.destroy();
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (dateType) {
		case 0:
			// History entries already hold coordinates, so they are returned directly without
			// geocoding.
			Table_address table_address = tableAddressList.get(position);
			setResult(RESULT_OK, new Intent(this, HomeActivity.class).putExtra("latitude", table_address.getLatitude()).putExtra("longitude", table_address.getLongitude()).putExtra("address", table_address.getAddress()));
			finish();
			break;
		case 1:
			SuggestionInfo suggestionInfo = allSuggestions.get(position);
			// The geocoder receives the suggestion's city and the concatenation of district and
			// key. For district "D" and key "K" the address is "DK". The answer arrives in
			// onGetGeoCodeResult.
			coder.geocode(new GeoCodeOption().city(suggestionInfo.city).address(suggestionInfo.district + suggestionInfo.key));

			break;
		}

	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// 输入已清空时列表显示历史记录，丢弃迟到的结果
		if (et_input.length() == 0) {
			return;
		}
		// A null result or null list shows the empty-state view and leaves dateType and the
		// adapter unchanged.
		if (res == null || res.getAllSuggestions() == null) {
			loadViewHelper.showFail(R.drawable.icon_nodata, "没有相关搜索结果，换个关键字试试");
			return;
		}
		loadViewHelper.restore();
		allSuggestions = res.getAllSuggestions();
		dateType = 1;

		// The break makes the body run at most once, so this acts as a non-empty check. An empty
		// list leaves the adapter untouched.
		for (SuggestionInfo info : allSuggestions) {
			if (poiAdapter == null) {
				poiAdapter = new PoiAdapter(this, allSuggestions);
				listview.setAdapter(poiAdapter);
			} else {
				poiAdapter.setData(allSuggestions);
				poiAdapter.notifyDataSetChanged();
				listview.setAdapter(poiAdapter);
			}
			break;
		}

	}

	/**
	 * 定位结果回调，在此方法中处理定位结果
	 */
	public BDLocationListener myListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Same failure test as the address editor. A fix is returned with coordinates turned
			// into strings, but it is not added to the history.
			if (location == null || location.getLocType() == 167 || location.getCity() == null) {
				Toast.makeText(MyLocationActivity.this, "定位失败，请手动定位", Toast.LENGTH_SHORT).show();
			} else {
				setResult(RESULT_OK, new Intent(MyLocationActivity.this, HomeActivity.class).putExtra("latitude", location.getLatitude() + "").putExtra("longitude", location.getLongitude() + "").putExtra("address", location.getStreet()));
				finish();
			}

		}
	};

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "没有相关结果，换个关键字试试", Toast.LENGTH_SHORT).show();
			return;
		}
		// Coordinates become strings here, and the same strings are later matched exactly when
		// checking for a duplicate history row.
		String latitude = result.getLocation().latitude + "";
		String longitude = result.getLocation().longitude + "";
		String address = result.getAddress();
		setResult(RESULT_OK, new Intent(MyLocationActivity.this, HomeActivity.class).putExtra("latitude", latitude).putExtra("longitude", longitude).putExtra("address", address));
		// finish only schedules the close, so the history write below still runs in this call.
		finish();

		Table_address entity;
		try {
			// A row counts as a duplicate only when latitude, longitude and address all match
			// exactly.
			entity = db.findFirst(Selector.from(Table_address.class).where(WhereBuilder.b("latitude", "=", latitude)).and(WhereBuilder.b("longitude", "=", longitude)).and(WhereBuilder.b("address", "=", address)));
			if (entity == null) {

				// 保持六条
				List<Table_address> list = db.findAll(Selector.from(Table_address.class).orderBy("id"));
				if (list != null && list.size() == 6) {
					db.delete(list.get(0));
				}

				db.save(new Table_address(latitude, longitude, address));
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

	}

	@SuppressWarnings("deprecation")
	private void handleImage(TextView v) {
		// Requires a left compound drawable on the view and resizes it to a 20 dp square.
		Drawable left = v.getCompoundDrawables()[0];
		left.setBounds(0, 0, DensityUtil.dip2px(getApplicationContext(), 20), DensityUtil.dip2px(getApplicationContext(), 20));
		v.setCompoundDrawables(left, null, null, null);
	}
}
