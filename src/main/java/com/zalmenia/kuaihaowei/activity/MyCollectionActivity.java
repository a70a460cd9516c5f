/*
 * Lists the shops the logged-in user has collected for one of three service types and opens a
 * shop's goods screen on tap. type holds "1", "2" or "3" and goes with every query. Each tab sets
 * type, highlights itself, stores the number under servicetype in preferences, then queries again.
 * initData runs on create and on every resume. When the inherited servicetype is 1 to 3 it hides
 * the tabs and makes type follow servicetype; when servicetype is 0 it stores the current tab. It
 * then shows a login prompt if there is no uid, and otherwise queries. query refills the shared
 * shopList in place, so an adapter that is already attached only needs notifyDataSetChanged.
 */
package com.zalmenia.kuaihaowei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.adapter.ShopAdapter;
import com.zalmenia.kuaihaowei.entity.ShopInfo;
import com.zalmenia.kuaihaowei.util.LoadViewHelper;
import com.zalmenia.kuaihaowei.util.ResultInfo;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectionActivity extends BaseActivity {
	private Button bt_left, btn_login, btn_now;
	private RelativeLayout title_bg;
	private TextView tv_title, text_waimai, text_zcp, text_bcp;
	private LinearLayout btn_waimai, btn_zcp, btn_bcp, liner_tabar;
	private ImageView img_waimai, img_bcp, img_zcp;
	/**
	 * Sent as the type query parameter; initData reads it back with Integer.parseInt, so it must
	 * stay a numeric string.
	 */
	private String type = "1";
	/**
	 * One list instance shared with the adapter; query clears and refills it instead of replacing
	 * it, which keeps the adapter's reference valid.
	 */
	private List <ShopInfo> shopList = new ArrayList<ShopInfo>();
	private ShopAdapter shopAdapter;
	private ListView list_shop;
	/**
	 * Request code for the login screen; onActivityResult queries again only for this code.
	 */
	private int requestCode = 1;
	/**
	 * Wraps the not-logged-in layout, shown by showFail and hidden by restore.
	 */
	private LoadViewHelper noLoginViewHelper;// 未登录
	/**
	 * Wraps the empty-result layout, shown when the server returns no shops or a non-zero code.
	 */
	private LoadViewHelper noDataViewHelper;// 无数据
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collection_activity);
		initView();
		initData();
		initListeners();
	}
    
    /**
     * Android also calls this right after onCreate, so on a fresh start initData runs twice, and
     * again whenever the user comes back, for example from the login or goods screen.
     */
    protected void onResume() {
    	super.onResume();
    	initData();
    }
    
	private void initListeners() {
		// 返回
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each of the three tab handlers follows the same pattern: grey out the other two labels,
		// hide their indicators, mark its own label orange, set type, commit the matching number,
		// then query.
		btn_waimai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text_zcp.setTextColor(getResources().getColor(R.color.txt_title));
				text_bcp.setTextColor(getResources().getColor(R.color.txt_title));
				img_zcp.setVisibility(View.INVISIBLE);
				img_bcp.setVisibility(View.INVISIBLE);
				img_waimai.setVisibility(View.VISIBLE);
				text_waimai.setTextColor(getResources().getColor(R.color.orange));
				type = "1";
				// 保存信息
				SharedPreferences.Editor editor = getSharedPreferences("servicetype", Context.MODE_PRIVATE).edit();
				editor.putInt("servicetype", 1);
				editor.commit();
				query(list_shop);
			}
		});
		// Second tab: type "2", stored as 2.
		btn_zcp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text_waimai.setTextColor(getResources().getColor(R.color.txt_title));
				text_bcp.setTextColor(getResources().getColor(R.color.txt_title));
				img_waimai.setVisibility(View.INVISIBLE);
				img_bcp.setVisibility(View.INVISIBLE);
				img_zcp.setVisibility(View.VISIBLE);
				text_zcp.setTextColor(getResources().getColor(R.color.orange));
				type = "2";
				// 保存信息
				SharedPreferences.Editor editor = getSharedPreferences("servicetype", Context.MODE_PRIVATE).edit();
				editor.putInt("servicetype", 2);
				editor.commit();
				query(list_shop);
			}
		});
		// Third tab: type "3", stored as 3.
		btn_bcp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				text_zcp.setTextColor(getResources().getColor(R.color.txt_title));
				text_waimai.setTextColor(getResources().getColor(R.color.txt_title));
				img_zcp.setVisibility(View.INVISIBLE);
				img_waimai.setVisibility(View.INVISIBLE);
				img_bcp.setVisibility(View.VISIBLE);
				text_bcp.setTextColor(getResources().getColor(R.color.orange));
				type = "3";
				// 保存信息
				SharedPreferences.Editor editor = getSharedPreferences("servicetype", Context.MODE_PRIVATE).edit();
				editor.putInt("servicetype", 3);
				editor.commit();
				query(list_shop);
			}
		});
		list_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Valid because the adapter shows this same shopList, so positions line up.
				ShopInfo shopInfo = shopList.get(position);
				Intent intent = new Intent(MyCollectionActivity.this, GoodsActivity.class) ;						
				Bundle bundle = new Bundle();
				bundle.putSerializable("shopInfo", shopInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	private void initData() {
		tv_title.setText("我的收藏");
		tv_title.setTextColor(getResources().getColor(R.color.white));
		title_bg.setBackgroundColor(getResources().getColor(R.color.orange));
		// 读取登录信息
		SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		String uid = preferences.getString("uid", null);
		// A value of 1 to 3 fixes the type from outside; the tab bar is hidden so the user cannot
		// switch, and type becomes, for example, "2" for 2.
		if (servicetype == 1 || servicetype == 2 || servicetype == 3) {
			title_bg.setBackgroundColor(getResources().getColor(R.color.orange));
			tv_title.setTextColor(getResources().getColor(R.color.white));
			liner_tabar.setVisibility(View.GONE);
			type=String.valueOf(servicetype);
		}else if (servicetype == 0) {
			bt_left.setVisibility(View.VISIBLE);
			bt_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.home));			
			// 保存信息（保留已选的标签）
			SharedPreferences.Editor editor = getSharedPreferences("servicetype", Context.MODE_PRIVATE).edit();
			// For example, type "3" is stored as 3, keeping the last chosen tab.
			editor.putInt("servicetype", Integer.parseInt(type));
			editor.commit();
		}
		
		// Without a uid, no query is sent; the prompt's button opens login with requestCode, and
		// onActivityResult queries once login returns RESULT_OK.
		if (uid == null) {
			noLoginViewHelper.showFail(R.drawable.icon_denglu, "您现在还没有登录,登录后查看收藏","登录/注册",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(MyCollectionActivity.this, 
								LoginActivity.class), requestCode);
					}
				});

		}else {
			noLoginViewHelper.restore();
			query(list_shop);
		}
		
	}
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		bt_left = (Button) findViewById(R.id.bt_left);
		// Set here and again in initData for servicetype 0.
		bt_left.setBackgroundResource(R.drawable.home);
		title_bg = (RelativeLayout) findViewById(R.id.title_bg);
		btn_waimai = (LinearLayout) findViewById(R.id.btn_waimai);
		btn_zcp = (LinearLayout) findViewById(R.id.btn_zcp);
		btn_bcp = (LinearLayout) findViewById(R.id.btn_bcp);
		liner_tabar = (LinearLayout) findViewById(R.id.liner_tabar);
		text_waimai = (TextView) findViewById(R.id.text_waimai);
		text_zcp = (TextView) findViewById(R.id.text_zcp);
		text_bcp = (TextView) findViewById(R.id.text_bcp);
		img_waimai = (ImageView) findViewById(R.id.img_waimai);
		img_bcp = (ImageView) findViewById(R.id.img_bcp);
		img_zcp = (ImageView) findViewById(R.id.img_zcp);
		list_shop = (ListView) findViewById(R.id.list_shop);
		btn_now = (Button) findViewById(R.id.btn_now);
		// 未登录
		noLoginViewHelper = new LoadViewHelper(findViewById(R.id.layout_nologin));
		// 无数据
		noDataViewHelper = new LoadViewHelper(findViewById(R.id.nodata));
	}
	/**
	 * Posts uid and type. On code "0" it refills shopList and attaches or refreshes the adapter,
	 * or shows the no-data view if the array is empty. On any other code it shows the no-data view
	 * and empties the list.
	 */
	public void query(final ListView listview) {
		// 读取登录信息
		SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		String uid = preferences.getString("uid", null);
		XutilsPost xutil = new XutilsPost();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("type", type);
		xutil.doPost(MyCollectionActivity.this, "http://api.example/app/testserver/collectionshoplist.php",
				params, new XutilsPost.IOAuthCallBack() {
					@Override
					public void getIOAuthCallBack(String result) {
						try {
							ResultInfo resultInfo = new ResultInfo(new JSONObject(result));
							if (resultInfo.getCode().equals("0")) {
								noDataViewHelper.restore();
								// Cleared only after a success code, so each refill replaces the
								// old rows rather than appending.
								shopList.clear();
								JSONArray jsonArray = new JSONArray(resultInfo.getResult());
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									ShopInfo shop = new ShopInfo();
									shop.setShopid(obj.getString("shopid"));
									shop.setDiscountpercent(obj.getDouble("discountpercent"));
									shop.setShopName(obj.getString("shopname"));
									// Numeric fields are read with getInt and stored as strings; a
									// value that cannot be read as an int throws, and the catch
									// below ends the parse.
									shop.setShopScore(String.valueOf(obj.getInt("shopscore")));
									shop.setShopImg(obj.getString("shopimg"));
									shop.setJian(String.valueOf(obj.getInt("jian")));
									shop.setMian(String.valueOf(obj.getInt("mian")));
									shop.setQuan(String.valueOf(obj.getInt("quan")));
									shop.setPiao(String.valueOf(obj.getInt("piao")));
									shop.setOnbussiness(String.valueOf(obj.getInt("onbussiness")));
									shop.setHasSale(String.valueOf(obj.getInt("hassale")));
									shop.setSendupPrice(String.valueOf(obj.getInt("sendupprice")));
									shop.setShippingfee(String.valueOf(obj.getInt("shippingfee")));
									shop.setAvgsendtime(String.valueOf(obj.getInt("avgsendtime")));
									shopList.add(shop);
								}
								// An empty array shows the no-data message and does not touch the
								// adapter.
								if (jsonArray.length() > 0) {
									// The first non-empty result creates and attaches the adapter;
									// later ones reuse the attached one, which already points at
									// shopList.
									if (listview.getAdapter() == null) {
										shopAdapter = new ShopAdapter(shopList, MyCollectionActivity.this);
										listview.setAdapter(shopAdapter);
									} else {
										shopAdapter = (ShopAdapter) listview.getAdapter();
										shopAdapter.notifyDataSetChanged();
									}
								}else {
									noDataViewHelper.showFail(R.drawable.icon_soucang,"您现在还没有收藏商户");
								}
							} else {
								// On a non-zero code the list is emptied, and if an adapter is
								// attached it is refreshed to show no rows.
								noDataViewHelper.showFail(R.drawable.icon_soucang,"您现在还没有收藏商户");
								shopList.clear();
								shopAdapter = (ShopAdapter) listview.getAdapter();
								if (shopAdapter != null) {
									shopAdapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //回调
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            data.getExtras();
            query(list_shop);
        }
	}
}
