/*
 * Searches shops by name near a location passed in as the "latitude" and "longitude" extras, and
 * opens the chosen shop in GoodsActivity. A search runs on every text change in the name field and
 * also on the search button. Each search checks the name for blank, then posts the name,
 * servicetype and coordinates. On success it replaces tempShopList and the list adapter with the
 * parsed result. The item click handler indexes tempShopList, so it relies on a response having
 * filled that list.
 */
package com.zalmenia.kuaihaowei.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.adapter.ShopAdapter;
import com.zalmenia.kuaihaowei.entity.Message;
import com.zalmenia.kuaihaowei.entity.ShopInfo;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.zalmenia.kuaihaowei.util.XutilsPost.IOAuthCallBack;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 搜索店铺
 */
public class SearchShopActivity extends BaseActivity implements TextWatcher,
		OnClickListener, OnItemClickListener {
	private Button btn_search;
	private EditText eidt_shopname;
	private ImageView img_fanhui;
	private ShopAdapter shopAdapter;
	private ListView listView;
	/**
	 * Holds the latest successful result. The adapter is built on this same list, so positions in
	 * onItemClick index into it directly.
	 */
	private List<ShopInfo> tempShopList;
	/**
	 * Sent unchanged as strings; getStringExtra gives null when the launching intent lacks the
	 * extra.
	 */
	private String latitude;
	private String longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_shop_activity);
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		initView();
	}

	private void initView() {

		ImageView btnback = (ImageView) findViewById(R.id.img_fanhui);
		btnback.setOnClickListener(this);
		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(this);
		eidt_shopname = (EditText) findViewById(R.id.eidt_shopname);
		eidt_shopname.addTextChangedListener(this);

		// Looks up the same view id as btnback, whose click listener is already set above.
		img_fanhui = (ImageView) findViewById(R.id.img_fanhui);

		listView = (ListView) findViewById(R.id.lv_shop);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Fires on every keystroke, deletions included, so clearing the field shows the blank-name
		// toast and each edit sends a new request.
		requestShop();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; only the search button and the back image are registered with
		// this listener.
		switch (v.getId()) {
		case R.id.btn_search:
			requestShop();
			break;
		case R.id.img_fanhui:
			finish();
			break;
		}
	}

	private void requestShop() {
		String shopName = eidt_shopname.getText().toString();
		// isBlank treats whitespace-only names as empty, but a non-blank name is sent untrimmed.
		if (StringUtils.isBlank(shopName)) {
			Toast.makeText(getApplicationContext(), "门店名称不能为空",
					Toast.LENGTH_SHORT).show();
		} else {
			XutilsPost xutil = new XutilsPost();
			RequestParams params = new RequestParams();
			// All four values are sent as query-string parameters on the POST.
			params.addQueryStringParameter("shopname", shopName);
			params.addQueryStringParameter("servicetype",
					String.valueOf(servicetype));
			params.addQueryStringParameter("lat", latitude);
			params.addQueryStringParameter("lng", longitude);
			xutil.doPost(SearchShopActivity.this,
					"http://api.example/app/testserver/serchshoplist.php", params,
					new IOAuthCallBack() {
						@Override
						public void getIOAuthCallBack(String result) {
							Message message = Message.parseMessage(result,
									SearchShopActivity.this);
							// Code 0 means success. A fresh adapter replaces the previous one, so
							// results from an earlier keystroke are discarded.
							if (message != null && message.getCode() == 0) {
								tempShopList = ShopInfo.parseShopList(result);
								shopAdapter = new ShopAdapter(tempShopList,
										SearchShopActivity.this);
								listView.setAdapter(shopAdapter);
							} else if (message != null) {
								Toast.makeText(SearchShopActivity.this,
										message.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter shows tempShopList in order, so the clicked position maps straight to its
		// ShopInfo.
		ShopInfo shopInfo = tempShopList.get(position);
		Intent intent = new Intent(this, GoodsActivity.class);
		Bundle bundle = new Bundle();
		// ShopInfo travels as a Serializable under the "shopInfo" key for GoodsActivity to read.
		bundle.putSerializable("shopInfo", shopInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
