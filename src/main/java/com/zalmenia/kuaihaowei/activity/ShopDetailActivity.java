/*
 * Shows one shop's details and lets the user add the shop to, or remove it from, their collection.
 * onCreate reads the shop id from the "shopid" intent extra and the uid from the "user"
 * preferences. It then binds the views and posts a details request, and a success reply is parsed
 * into shopDetail, which setData copies into the views. shopDetail is the shared state: the
 * collection button reads its hasCollection flag to pick an endpoint, and flips that flag and the
 * icon only after the server reports success. Clicks on the button before the details arrive do
 * nothing, because shopDetail is still null.
 */
package com.zalmenia.kuaihaowei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.entity.ActiveInfo;
import com.zalmenia.kuaihaowei.entity.Message;
import com.zalmenia.kuaihaowei.entity.ShopDetail;
import com.zalmenia.kuaihaowei.util.DensityUtil;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.zalmenia.kuaihaowei.util.XutilsPost.IOAuthCallBack;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;
import java.util.Map;

public class ShopDetailActivity extends BaseActivity implements OnClickListener{
	private ImageView ivShopPic,star1,star2,star3,star4,star5;
	private TextView tvShopName,tvAmTime,tvPmTime,tvAvgSendTime,tvSendupPrice,tvShippingFee,tvShopNotice,tvShopAddress
		,tvShopClass,tvJian,tvMian,tvPiao,tvQuan;
	/**
	 * shopid comes from the intent; uid comes from preferences and is null when no user is stored.
	 */
	private String shopid,uid;
	/**
	 * Null until the details request succeeds. The collection flow depends on it and toggles its
	 * hasCollection flag to keep the icon in step.
	 */
	private ShopDetail shopDetail;
	private BitmapUtils bitmapUtils;
	private Button btnCollection;
	private TextView tvOnbusiness;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopdetail);
		shopid = getIntent().getStringExtra("shopid");
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		uid=sp.getString("uid", null);
		initViews();
		// Views must be bound before the request goes out, since the callback writes into them
		// through setData.
		requestShopDetail();
	}
	
	 
	private void initViews() {
		bitmapUtils = new BitmapUtils(this);
		
		findViewById(R.id.title_bg).setBackgroundColor(getResources().getColor(R.color.white));
		TextView tvTitle=(TextView) findViewById(R.id.tv_title);
		tvTitle.setTextColor(getResources().getColor(R.color.txt_title));
		tvTitle.setText("商户详情");
		Button btnBack = (Button) findViewById(R.id.bt_left);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopDetailActivity.this.finish();
			}
		});
		btnCollection = (Button) findViewById(R.id.bt_right_img);
		// The uncollected icon is the default until the reply's hasCollection flag says otherwise.
		btnCollection.setBackgroundResource(R.drawable.icon_shoucang2);
		btnCollection.setVisibility(View.VISIBLE);
		btnCollection.setOnClickListener(this);
		
		ivShopPic = (ImageView) findViewById(R.id.iv_pic);
		star1 = (ImageView) findViewById(R.id.star1);
		star2 = (ImageView) findViewById(R.id.star2);
		star3 = (ImageView) findViewById(R.id.star3);
		star4 = (ImageView) findViewById(R.id.star4);
		star5 = (ImageView) findViewById(R.id.star5);
		tvShopName = (TextView) findViewById(R.id.tv_name);
		tvAmTime = (TextView) findViewById(R.id.tv_amtime);
		tvPmTime = (TextView) findViewById(R.id.tv_pmtime);
		tvAvgSendTime = (TextView) findViewById(R.id.tv_avgtime);
		tvSendupPrice = (TextView) findViewById(R.id.tv_startprice);
		tvShippingFee = (TextView) findViewById(R.id.tv_sendprice);
		tvShopNotice = (TextView) findViewById(R.id.tv_desc);
		tvShopAddress = (TextView) findViewById(R.id.tv_dizhi);
		tvShopClass = (TextView) findViewById(R.id.tv_class);
		tvJian = (TextView) findViewById(R.id.tv_jian);
		tvMian = (TextView) findViewById(R.id.tv_mian);
		tvPiao = (TextView) findViewById(R.id.tv_piao);
		tvQuan = (TextView) findViewById(R.id.tv_quan);
		// Each of the four activity labels gets its left drawable resized to 18dp square. They
		// keep their layout visibility until setData finds a matching activity type.
		handleImage(tvJian);
		handleImage(tvMian);
		handleImage(tvPiao);
		handleImage(tvQuan);
		tvOnbusiness = (TextView) findViewById(R.id.tv_onbusiness);
	}
	
	//获取商家详情
		private void requestShopDetail() {
			RequestParams params = new RequestParams();
			params.addBodyParameter("shopid", shopid);
			params.addBodyParameter("servicetype", servicetype+"");
			// The uid is sent only when a non-empty id is stored, so requests from users with no
			// stored id leave the field out.
			if(uid!=null&&!"".equals(uid)){
				params.addBodyParameter("uid", uid);
			}
			new XutilsPost().doPost(this,"http://shop-api.example/app/testserver/shopinfo.php", params,new IOAuthCallBack() {
				@Override
				public void getIOAuthCallBack(String result) {
						// The same response text is parsed twice: first as a Message for its code,
						// then, when the code is 0, as the ShopDetail body. A null Message leads
						// to no action, and a non-zero code shows the server's message as a toast.
						Message message=Message.parseMessage(result, ShopDetailActivity.this);
					if(message!=null&&message.getCode()==0){
							shopDetail=ShopDetail.parseShopDetail(result);
							setData();
					}else if(message!=null){
						Toast.makeText(ShopDetailActivity.this, message.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	
	private void setData(){
		if(shopDetail!=null){
			bitmapUtils.display(ivShopPic, shopDetail.getShopPic());
			tvShopName.setText(shopDetail.getShopName());
			// For example, an average send time of 30 becomes "30分钟", and both prices get the yuan
			// sign in front.
			tvAvgSendTime.setText(shopDetail.getAvgSendTime()+"分钟");
			tvSendupPrice.setText("￥"+shopDetail.getSendupPrice());
			tvShippingFee.setText("￥"+shopDetail.getShippingFee());
			tvShopNotice.setText(shopDetail.getShopNotice());
			tvShopAddress.setText(shopDetail.getShopAddress());
			tvShopClass.setText(shopDetail.getShopClass());
			// A flag of 1 means collected and shows the filled icon; any other value shows the
			// uncollected icon.
			if(shopDetail.getHasCollection()==1){
				btnCollection.setBackgroundResource(R.drawable.icon_shoucang);
			}else{
				btnCollection.setBackgroundResource(R.drawable.icon_shoucang2);
			}
			// Missing or empty am/pm slots are made INVISIBLE rather than GONE, so the layout
			// keeps their space.
			Map<String, String> map = shopDetail.getBussinesstime();
			String am=map.get("am");
			if(am!=null&&!"".equals(am)){
				tvAmTime.setText(am);
			}else{
				tvAmTime.setVisibility(View.INVISIBLE);
			}
			String pm=map.get("pm");
			if(pm!=null&&!"".equals(pm)){
				tvPmTime.setText(pm);
			}else{
				tvPmTime.setVisibility(View.INVISIBLE);
			}
			// Score n fills the first n stars and empties the rest; for example, 3 gives three
			// icon_star followed by two icon_star_kong. Values outside 0 to 5 leave the stars as
			// the layout set them.
			switch (shopDetail.getShopScore()) {
			case 0:
				star1.setBackgroundResource(R.drawable.icon_star_kong);
				star2.setBackgroundResource(R.drawable.icon_star_kong);
				star3.setBackgroundResource(R.drawable.icon_star_kong);
				star4.setBackgroundResource(R.drawable.icon_star_kong);
				star5.setBackgroundResource(R.drawable.icon_star_kong);
				break;
			case 1:
				star1.setBackgroundResource(R.drawable.icon_star);
				star2.setBackgroundResource(R.drawable.icon_star_kong);
				star3.setBackgroundResource(R.drawable.icon_star_kong);
				star4.setBackgroundResource(R.drawable.icon_star_kong);
				star5.setBackgroundResource(R.drawable.icon_star_kong);
				break;
			case 2:
				star1.setBackgroundResource(R.drawable.icon_star);
				star2.setBackgroundResource(R.drawable.icon_star);
				star3.setBackgroundResource(R.drawable.icon_star_kong);
				star4.setBackgroundResource(R.drawable.icon_star_kong);
				star5.setBackgroundResource(R.drawable.icon_star_kong);
				break;
			case 3:
				star1.setBackgroundResource(R.drawable.icon_star);
				star2.setBackgroundResource(R.drawable.icon_star);
				star3.setBackgroundResource(R.drawable.icon_star);
				star4.setBackgroundResource(R.drawable.icon_star_kong);
				star5.setBackgroundResource(R.drawable.icon_star_kong);
				break;
			case 4:
				star1.setBackgroundResource(R.drawable.icon_star);
				star2.setBackgroundResource(R.drawable.icon_star);
				star3.setBackgroundResource(R.drawable.icon_star);
				star4.setBackgroundResource(R.drawable.icon_star);
				star5.setBackgroundResource(R.drawable.icon_star_kong);
				break;
			case 5:
				star1.setBackgroundResource(R.drawable.icon_star);
				star2.setBackgroundResource(R.drawable.icon_star);
				star3.setBackgroundResource(R.drawable.icon_star);
				star4.setBackgroundResource(R.drawable.icon_star);
				star5.setBackgroundResource(R.drawable.icon_star);
				break;
			default:
				break;
			}
			// "1" shows the open label; any other value shows the resting label.
			tvOnbusiness.setText(shopDetail.getOnBussiness().equals("1")?" 营业中 ":" 休息中 ");
			//加载活动列表
			List<ActiveInfo> activeList = shopDetail.getActiveList();
			if(activeList!=null&&activeList.size()>0){
				// Types 1, 2, 3 and 4 map to the jian, mian, quan and piao labels. Types 1 to 3
				// also reveal a divider line, while type 4 has none. When two activities share a
				// type the later name wins, and unknown types are ignored.
				for (ActiveInfo activeInfo : activeList) {
					switch (activeInfo.getType()) {
					case 1:
						tvJian.setText(activeInfo.getActiveName());
						tvJian.setVisibility(View.VISIBLE);
						findViewById(R.id.line1).setVisibility(View.VISIBLE);
						break;
					case 2:
						tvMian.setText(activeInfo.getActiveName());
						tvMian.setVisibility(View.VISIBLE);
						findViewById(R.id.line2).setVisibility(View.VISIBLE);
						break;
					case 3:
						tvQuan.setText(activeInfo.getActiveName());
						tvQuan.setVisibility(View.VISIBLE);
						findViewById(R.id.line3).setVisibility(View.VISIBLE);
						break;
					case 4:
						tvPiao.setText(activeInfo.getActiveName());
						tvPiao.setVisibility(View.VISIBLE);
						break;

					default:
						break;
					}
				}
				
			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_right_img:
			// uid is read fresh from preferences rather than from the field, so a login done after
			// this screen opened is seen here. A null uid sends the user to LoginActivity, while a
			// stored uid does nothing until the details have loaded.
			SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
			String uid=sp.getString("uid", null);
			if(uid==null){
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, LoginActivity.class));
			}else if(shopDetail!=null){
				requestCollection(uid);	
			}
			break;
		}
	}
	/**
	 * 收藏
	 */
	private void requestCollection(String uid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("shopid", shopid);
		params.addBodyParameter("servicetype", servicetype+"");
		params.addBodyParameter("uid", uid);
		String url="";
		// Collected shops (flag 1) go to the uncollect endpoint and all others to the collect
		// endpoint, with the same shopid, servicetype and uid parameters.
		if(shopDetail.getHasCollection()==1){
			url="http://shop-api.example/app/testserver/shopuncollection.php";
		}else{
			url="http://shop-api.example/app/testserver/shopcollection.php";
		}
		new XutilsPost().doPost(this,url , params,new IOAuthCallBack() {
			@Override
			public void getIOAuthCallBack(String result) {
					Message message=Message.parseMessage(result, ShopDetailActivity.this);
				if(message!=null&&message.getCode()==0){
					Toast.makeText(ShopDetailActivity.this, message.getMessage(), Toast.LENGTH_SHORT).show();
					// The flag and icon flip only on code 0, so the next click targets the
					// opposite endpoint. For example, flag 0 leads to a successful collect, which
					// sets the flag to 1 and shows the filled icon. On failure both stay as they
					// are and the server message is shown.
					if(shopDetail.getHasCollection()==1){
						shopDetail.setHasCollection(0);
						btnCollection.setBackgroundResource(R.drawable.icon_shoucang2);
					}else{
						shopDetail.setHasCollection(1);
						btnCollection.setBackgroundResource(R.drawable.icon_shoucang);
					}
				}else if(message!=null){
					Toast.makeText(ShopDetailActivity.this, message.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	/**
	 * Index 0 of getCompoundDrawables is the left drawable. Its bounds are set to 18dp square,
	 * converted to pixels by DensityUtil, and it is set back, since setCompoundDrawables draws
	 * with the bounds as given.
	 */
	private void handleImage(TextView v){
		Drawable left = v.getCompoundDrawables()[0];
		left.setBounds(0, 0, DensityUtil.dip2px(getApplicationContext(), 18), DensityUtil.dip2px(getApplicationContext(), 18));
		v.setCompoundDrawables(left, null, null,null);
	}
}
