/*
 * Shows the user's delivery addresses fetched from the server for the stored uid, and lets the
 * user add one, edit one, or, when the caller passes tag 1, pick one to send back to the order
 * screen. initData sets up the title bar and posts the request. Its callback builds listData and a
 * new AddressAdapter that holds the handler, so a row's edit action comes back as a message with
 * what 1. The add and edit screens share one request code, and a RESULT_OK return reloads the list
 * through initData.
 */
package com.zalmenia.kuaihaowei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.adapter.AddressAdapter;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener{
	/**
	 * Rows from the last load, each a map with keys addressid, name, phone and address; the list
	 * is replaced on every load and indexed by list position in onItemClick.
	 */
	private List<Map<String, String>> listData;
	private SimpleAdapter adapter;
	private ListView listview;
	private Button bt_left;
	private LinearLayout my_address_footer;
	private TextView tv_add, tv_title;
	private RelativeLayout title_bg;
	/**
	 * Used for both the add and the edit launch, so onActivityResult handles both returns the same
	 * way.
	 */
	private int requestCode = 1;
	private AddressAdapter addressAdapter = null;
    /**
     * 处理列表项的编辑请求
     */
    private Handler handler = new Handler(){
        
        // Runs on the main thread; what 1 carries the row's fields in its Bundle, and they are
        // copied as extras to the edit screen along with type "edit". Any other what value is
        // ignored.
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
                        
            switch(msg.what) {
                case 1: // 编辑
                    Intent intent = new Intent(MyAddressActivity.this, MyEditAddressActivity.class);
                    intent.putExtra("type", "edit");
                    intent.putExtras(data);
                    startActivityForResult(intent, requestCode);
                    break;
            }
        };
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_address);
		initView();
		// 数据
		initData();
		initListeners();
	}
	private void initListeners() {
		// 返回
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing tag extra defaults to 0. With tag 1 the caller gets needRefresh "1"
				// before the screen closes; any other tag just closes it.
				int tag = getIntent().getIntExtra("tag", 0);
				if (tag == 1){
					setResult(RESULT_OK, 
							new Intent(MyAddressActivity.this, PlaceOrderActivity.class)
					          		.putExtra("needRefresh", "1"));
				}
				finish();
			}
		});
		listview.setOnItemClickListener(this);
		// 新增
		tv_add.setOnClickListener(this);
	}
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		bt_left = (Button) findViewById(R.id.bt_left);
		title_bg = (RelativeLayout) findViewById(R.id.title_bg);
		listview = (ListView) findViewById(R.id.list_address);
		tv_add = (TextView) findViewById(R.id.tv_exit);
	}
	/**
	 * Runs from onCreate and again after each successful add or edit, so the title styling is
	 * reapplied and the list is fetched again every time.
	 */
	private void initData() {
		tv_title.setText("我的送餐地址");
		tv_title.setTextColor(getResources().getColor(R.color.txt_title));
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_fanhui));
		title_bg.setBackgroundColor(getResources().getColor(R.color.white));
		// 读取登录信息
		SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		String uid = preferences.getString("uid", null);
		XutilsPost xutil = new XutilsPost();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", uid);
		xutil.doPost(MyAddressActivity.this, "http://api.example/app/testserver/getaddresslist.php",
				params, new XutilsPost.IOAuthCallBack() {
					@Override
					public void getIOAuthCallBack(String result) {
						JSONObject json;
						try {
							json = new JSONObject(result);
							// Code "0" means success, and result holds the array as a string that
							// is parsed a second time. Any other code gives an empty list, so rows
							// from an earlier load are cleared.
							if(json.getString("code").equals("0")) {
								listData = new ArrayList<Map<String, String>>();
								JSONArray jsonArray = new JSONArray(json.getString("result"));
								for(int i = 0; i < jsonArray.length(); i ++) {
									// getString throws JSONException when a key is missing; the
									// catch then skips setAdapter, so the previous rows stay on
									// screen.
									JSONObject detailJson = jsonArray.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("addressid", detailJson.getString("addressid"));
									map.put("name", detailJson.getString("name"));
									map.put("phone", detailJson.getString("phone"));
									map.put("address", detailJson.getString("address"));
									listData.add(map);
								}
								// A new adapter is built on every load; it gets the handler so row
								// edit actions post back to this screen.
								addressAdapter=new  AddressAdapter(listData, context, handler);
							}else {
								listData = new ArrayList<Map<String, String>>();
								addressAdapter=new  AddressAdapter(listData, context, handler);
							}
							listview.setAdapter(addressAdapter);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes listData directly. needRefresh "2" marks the result as carrying a
		// chosen address.
		Map<String, String> map = listData.get(position);
		Bundle data = new Bundle();
		data.putString("addressid", map.get("addressid"));
		data.putString("address", map.get("address"));
		data.putString("phone", map.get("phone"));
		data.putString("name", map.get("name"));
		data.putString("needRefresh", "2");
		int tag = getIntent().getIntExtra("tag", 0);
		// The address is returned and the screen closed only when the screen was opened for
		// picking (tag 1) and the inherited servicetype is 1, 2 or 3; otherwise the tap does
		// nothing here.
		if (tag == 1 && (servicetype == 1 || servicetype == 2 || servicetype == 3) ) {
			setResult(RESULT_OK, new Intent(MyAddressActivity.this, PlaceOrderActivity.class)
									.putExtras(data));
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// initView binds tv_add to the R.id.tv_exit view, so this id is the add button.
		case R.id.tv_exit:
			Intent intent = new Intent(MyAddressActivity.this, MyEditAddressActivity.class)
									.putExtra("type", "add");
			startActivityForResult(intent, requestCode
					);
			break;
		default:
			break;
		}
	}
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //回调
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            data.getExtras();
            initData();
        }
	}
}
