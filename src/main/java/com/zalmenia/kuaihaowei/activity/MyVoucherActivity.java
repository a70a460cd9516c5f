/*
 * Shows the user's vouchers fetched from a server, filtered by a status tab (clas "1" available,
 * "2" used, "3" expired) and by a category code (type "1", "2" or "3"). onCreate binds the views,
 * then initData sets up the title bar and runs the first query, then initListeners wires the
 * status tabs, the collapsible category headers, the add-voucher dialog and the voucher-picking
 * actions. All three lists are filled from one shared row list, maps_waimai, so each query clears
 * and refills it, and clearListView hides every list that already has an adapter before a new
 * load. When the launching Intent carries "tag" 1 the screen acts as a picker, returning a result
 * bundle to its caller and finishing.
 */
package com.zalmenia.kuaihaowei.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.adapter.VoucherAdapter;
import com.zalmenia.kuaihaowei.util.JsonUtil;
import com.zalmenia.kuaihaowei.util.Utility;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的代金券
public class MyVoucherActivity extends BaseActivity {

	private TextView tv_title;					//标题
	private Button bt_left;						//左键
	private RelativeLayout title_bg;			//标题栏背景
	
	private LinearLayout btn_available;			//可用卡券
	private LinearLayout btn_used;				//已用卡券
	private LinearLayout btn_overdue;			//过期卡券
	
	private LinearLayout liner_empty;			//空界面
	private LinearLayout liner_add;				//添加并使用卡券
	private LinearLayout liner_tabar;			//tab标签
	private LinearLayout liner_noadd;			//不使用卡券
	
	private ImageView img_available;			//可用卡券Img
	private ImageView img_used;					//已用卡券Img
	private ImageView img_overdue;				//过期卡券Img
	
	private TextView text_available;			//可用卡券TextView
	private TextView text_used;					//已用卡券TextView
	private TextView text_overdue;				//过期卡券TextView
	
	private ListView list_waimai_voucher;		//外卖券列表
	private ListView list_zcp_voucher;			//准成品券列表
	private ListView list_bcp_voucher;			//半成品券列表
	
	private RelativeLayout text_btn_waimai;		//外卖标题Button
	private RelativeLayout text_btn_bcp;		//半成品标题Button
	private RelativeLayout text_btn_zcp;		//准成品标题Button
	
	private ImageView sanjiao1;					//外卖卡券三角
	private ImageView sanjiao2;					//准成品卡券三角
	private ImageView sanjiao3;					//半成品卡券三角
	
	private VoucherAdapter voucherAdapter; 		//卡券适配器
	
	/**
	 * Shared row store for whichever list was loaded last; query clears and refills it, and the
	 * item-click handler indexes it by row position.
	 */
	private List<Map<String, String>> maps_waimai = new ArrayList<Map<String,String>>();
	
	/**
	 * Triangle arrows mark a category header as expanded (rotated 180 degrees) or collapsed (0
	 * degrees); see initView for how both animations are built.
	 */
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	
	/**
	 * True while the matching category list is expanded; clearListView resets each flag to false
	 * for every list that already has an adapter.
	 */
	private boolean wmflag;						//外卖点击状态
	private boolean zcpflag;					//准成品点击状态
	private boolean bcpflag;					//半成品点击状态
	
	private LinearLayout liner_waimai;			//外卖
	private LinearLayout liner_bcp;				//半成品
	private LinearLayout liner_zcp;				//准成品
	
	/**
	 * Category code sent to the server by query and by the add-voucher request; the handlers pair
	 * "1" with the "waimai" key, "2" with "zhunchengpin" and "3" with "banchengpin".
	 */
	private String type = "1";
	
	/**
	 * Status code sent by query; the available, used and expired tabs set it to "1", "2" and "3".
	 * Picking a voucher only proceeds while it is "1".
	 */
	private String clas = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData and initListeners, because both dereference the view
		// fields and the two animations it creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_voucher);
		initView();
		initData();
		initListeners();
	}
	
	private void initListeners() {
		// 关闭事件
		bt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyVoucherActivity.this.finish();
			}
		});
		
		//可用卡券
		btn_available.setOnClickListener(new View.OnClickListener() {
			
			// Sets clas before clearListView and query, since query reads clas when it builds its
			// request. For servicetype 1, 2 or 3 the matching category is loaded into the first
			// list; for any other value the first list is marked expanded and its arrow flipped.
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				
				//设置初始字体颜色和背景
				text_used.setTextColor(getResources().getColor(R.color.txt_title));
				text_overdue.setTextColor(getResources().getColor(R.color.txt_title));
				img_used.setVisibility(View.INVISIBLE);
				img_overdue.setVisibility(View.INVISIBLE);
				
				img_available.setVisibility(View.VISIBLE);
				text_available.setTextColor(getResources().getColor(R.color.orange));
				
				// The add row is shown only on this tab; the used and expired tabs hide it.
				liner_add.setVisibility(View.VISIBLE);
				clas = "1";
				clearListView();
				if(servicetype == 1) {
					type = "1";
					query("waimai",list_waimai_voucher);
				}else if(servicetype == 2){
					type = "2";
					query("zhunchengpin",list_waimai_voucher);			//重新初始化准成品列表数据
				}else if(servicetype == 3){
					type = "3";
					query("banchengpin",list_waimai_voucher);			//重新初始化半成品列表数据
				}else{
					wmflag = true;
					sanjiao1.startAnimation(animation);							//开始旋转
					query("waimai",list_waimai_voucher);			//重新初始化外卖列表数据
				}
				
			}
		});
		
		//已用卡券
		btn_used.setOnClickListener(new View.OnClickListener() {
			
			// Same flow as the available tab with clas "2"; the add row and the no-voucher row
			// both end up hidden on this tab.
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				
				//设置初始字体颜色和背景
				text_available.setTextColor(getResources().getColor(R.color.txt_title));
				text_overdue.setTextColor(getResources().getColor(R.color.txt_title));
				img_available.setVisibility(View.INVISIBLE);
				img_overdue.setVisibility(View.INVISIBLE);
				
				img_used.setVisibility(View.VISIBLE);
				text_used.setTextColor(getResources().getColor(R.color.orange));
				
				liner_add.setVisibility(View.GONE);
				clas = "2";
				clearListView();
				if(servicetype == 1) {
					type = "1";
					query("waimai",list_waimai_voucher);
				}else if(servicetype == 2){
					type = "2";
					query("zhunchengpin",list_waimai_voucher);			//重新初始化准成品列表数据
				}else if(servicetype == 3){
					type = "3";
					query("banchengpin",list_waimai_voucher);			//重新初始化半成品列表数据
				}else{
					wmflag = true;
					sanjiao1.startAnimation(animation);							//开始旋转
					query("waimai",list_waimai_voucher);			//重新初始化外卖列表数据
				}
				liner_noadd.setVisibility(View.GONE);
			}
		});
		
		//过期卡券
		btn_overdue.setOnClickListener(new View.OnClickListener() {

			// Same flow again with clas "3", hiding the add row and the no-voucher row.
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
	
				//设置初始字体颜色和背景
				text_used.setTextColor(getResources().getColor(R.color.txt_title));
				text_available.setTextColor(getResources().getColor(R.color.txt_title));
				img_available.setVisibility(View.INVISIBLE);
				img_used.setVisibility(View.INVISIBLE);
				
				img_overdue.setVisibility(View.VISIBLE);
				text_overdue.setTextColor(getResources().getColor(R.color.orange));
				
				liner_add.setVisibility(View.GONE);
				clas = "3";
				clearListView();
				if(servicetype == 1) {
					type = "1";
					query("waimai",list_waimai_voucher);
				}else if(servicetype == 2){
					type = "2";
					query("zhunchengpin",list_waimai_voucher);			//重新初始化准成品列表数据
				}else if(servicetype == 3){
					type = "3";
					query("banchengpin",list_waimai_voucher);			//重新初始化半成品列表数据
				}else{
					wmflag = true;
					sanjiao1.startAnimation(animation);							//开始旋转
					query("waimai",list_waimai_voucher);			//重新初始化外卖列表数据
				}
				liner_noadd.setVisibility(View.GONE);
			}
		});
		
		//外卖卡券标题Button
		text_btn_waimai.setOnClickListener(new View.OnClickListener() {
			
			// Sets type to "1" even when collapsing, so a later add request uses this category. On
			// opening, clearListView runs first and sets wmflag false, which is why wmflag is set
			// true only after the query is started.
			public void onClick(View v) {
				type = "1";
				if(!wmflag){					//判断外卖卡券是否打开
					sanjiao1.startAnimation(animation);	//外卖三角形旋转
					// Resetting the other arrows is harmless when they are already at 0, because
					// reverseAnimation always ends at 0 degrees.
					sanjiao2.startAnimation(reverseAnimation);
					sanjiao3.startAnimation(reverseAnimation);
					list_waimai_voucher.setVisibility(View.VISIBLE);
					clearListView();
					query("waimai",list_waimai_voucher);			//重新初始化外卖列表数据
					wmflag = true; 						//设置标识
				}else{				//判断外卖卡券是否打开
					// Collapsing only hides the list and turns the arrow back; its rows are not
					// cleared until the next clearListView.
					sanjiao1.startAnimation(reverseAnimation);//外卖三角形复位
					list_waimai_voucher.setVisibility(View.GONE);
					wmflag = false;						//设置标识
				}
			}
		});
		
		//半成品卡券标题Button
		text_btn_bcp.setOnClickListener(new View.OnClickListener() {
			
			// Same toggle for the third header, sending type "3" and reading the "banchengpin"
			// array into list_bcp_voucher.
			public void onClick(View v) {
				type = "3";
				if(!bcpflag){					//判断半成品卡券是否打开
					sanjiao3.startAnimation(animation);	//半成品三角形旋转
					sanjiao1.startAnimation(reverseAnimation);
					sanjiao2.startAnimation(reverseAnimation);
					list_bcp_voucher.setVisibility(View.VISIBLE);
					clearListView();
					query("banchengpin",list_bcp_voucher);			//重新初始化半成品列表数据
					bcpflag = true; 					//设置标识
				}else{				//判断半成品卡券是否打开
					sanjiao3.startAnimation(reverseAnimation);//半成品三角形复位
					list_bcp_voucher.setVisibility(View.GONE);
					bcpflag = false;					//设置标识
				}
			}
		});
		
		//准成品卡券标题Button
		text_btn_zcp.setOnClickListener(new View.OnClickListener() {
			
			// Same toggle for the second header, sending type "2" and reading the "zhunchengpin"
			// array into list_zcp_voucher.
			public void onClick(View v) {
				type = "2";
				if(!zcpflag){					//判断准成品卡券是否打开
					sanjiao2.startAnimation(animation);	//准成品三角形旋转
					sanjiao1.startAnimation(reverseAnimation);
					sanjiao3.startAnimation(reverseAnimation);
					list_zcp_voucher.setVisibility(View.VISIBLE);
					clearListView();
					query("zhunchengpin",list_zcp_voucher);			//重新初始化准成品列表数据
					zcpflag = true; 					//设置标识
				}else{			//判断准成品卡券是否打开
					sanjiao2.startAnimation(reverseAnimation);//准成品三角形复位
					list_zcp_voucher.setVisibility(View.GONE);
					zcpflag = false;					//设置标识
				}
			}
		});
		
		// Opens a dialog asking for a voucher number and posts it with the user's uid and the
		// current type.
		liner_add.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//弹出对话框
				final EditText et = new EditText(MyVoucherActivity.this);
				new AlertDialog.Builder(MyVoucherActivity.this).setTitle("请输入代金券号")    
				.setIcon(android.R.drawable.ic_dialog_info)    
				.setView(et)    
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {    
					@Override
					public void onClick(DialogInterface dialog, int which) {   
						//按下确定键后的事件
						SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
						// uid is null if the "user" preferences have no "uid" entry; it is passed
						// on as is.
						String uid = sp.getString("uid", null);
						// Blank or whitespace-only input only shows a toast; the dialog still
						// closes because the positive button dismisses it.
						if(StringUtils.isBlank(et.getText().toString())){
							Toast.makeText(getApplicationContext(), "请输入代金券号", Toast.LENGTH_SHORT).show();
						}else{
							XutilsPost xutil = new XutilsPost();
							RequestParams params = new RequestParams();
							params.addQueryStringParameter("uid", uid);
							params.addQueryStringParameter("type", type);
							params.addQueryStringParameter("ticketsn", et.getText().toString());
							xutil.doPost(MyVoucherActivity.this, "http://app-server.example/app/testserver/adduserticket.php", params, new XutilsPost.IOAuthCallBack() {
								
								@Override
								public void getIOAuthCallBack(String result) {
									// A "code" of "0" means success; the list is reloaded through
									// initData only in picker mode (tag 1), and the server's
									// message is toasted whether or not the request succeeded.
									try {
										JSONObject json = new JSONObject(result);
										if(json.getString("code").equals("0")){
											if (getIntent().getIntExtra("tag", 0)==1) {
												initData();
											}
										}
										Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
									} catch (JSONException e) {
										// A malformed response is only logged, with no toast.
										e.printStackTrace();
									}
								}
							});
						}
					}    
				})    
				.setNegativeButton("取消", null)    
				.show();
			}
		});
		
		// In picker mode, tapping an available voucher in the first list asks the server to apply
		// it to the order session and then returns the result.
		list_waimai_voucher.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// tag and sessionid come from the launching Intent; with tag other than 1 the tap
				// does nothing.
				int tag=getIntent().getIntExtra("tag", 0);
				String sessionid=getIntent().getStringExtra("sessionid");
				SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
				String uid = sp.getString("uid", null);
				if (tag==1) {
					if (servicetype == 1||servicetype==2||servicetype==3) {
						if (type.equals("1")||type.equals("2")||type.equals("3")) {
							if (clas.equals("1")) {
								// position lines up with maps_waimai because that list holds the
								// rows from the most recent query, which is what this list
								// displays.
								final Map<String, String> map=maps_waimai.get(position);
								XutilsPost xutil = new XutilsPost();
								RequestParams params = new RequestParams();
								params.addQueryStringParameter("uid", uid);
								params.addQueryStringParameter("sessionid", sessionid);
								params.addQueryStringParameter("ticketsn", map.get("ticketsn"));
								params.addQueryStringParameter("servicetype", String.valueOf(servicetype));
								xutil.doPost(MyVoucherActivity.this, "http://app-server.example/app/testserver/useticket.php", params, new XutilsPost.IOAuthCallBack() {
									
									@Override
									public void getIOAuthCallBack(String result) {
										try {
											JSONObject json = new JSONObject(result);
											if (json.getString("code").equals("0")) {
												// On code "0" the bundle combines row fields
												// (ticketid, ticketvalue) with the server's
												// deliveryamount and takeamount, and type "1" marks
												// that a voucher was chosen. The caller reads these
												// extras from the result Intent.
												JSONObject json_result = json.getJSONObject("result");
												
												Bundle data = new Bundle();
												data.putString("type", "1");
												data.putString("ticketid", map.get("ticketid"));
												data.putString("ticketvalue", map.get("ticketvalue"));
												data.putString("deliveryamount", json_result.getString("deliveryamount"));
												data.putString("takeamount", json_result.getString("takeamount"));
												setResult(RESULT_OK, new Intent(MyVoucherActivity.this, PlaceOrderActivity.class).putExtras(data));
												MyVoucherActivity.this.finish();
											}else{
												// Any other code keeps the screen open and toasts
												// the server's message.
												Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}
								});
							}
						}
					}
					
				}
			}
		});
		
		// Picker-mode choice of no voucher: returns type "0" with every amount and id set to "0"
		// so the caller can clear a previous selection.
		liner_noadd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int tag=getIntent().getIntExtra("tag", 0);
				if (tag==1) {
					if (tag==1) {
						if (servicetype == 1||servicetype==2||servicetype==3) {
							if (type.equals("1")||type.equals("2")||type.equals("3")) {
								if (clas.equals("1")) {
									Bundle data = new Bundle();
									data.putString("type", "0");
									data.putString("ticketid", "0");
									data.putString("ticketvalue", "0");
									data.putString("deliveryamount", "0");
									data.putString("takeamount", "0");
									setResult(RESULT_OK, new Intent(MyVoucherActivity.this, PlaceOrderActivity.class).putExtras(data));
									MyVoucherActivity.this.finish();
								}
							}
						}
						
					}
				}
			}
		});
		
		list_bcp_voucher.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});
		
		list_zcp_voucher.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
			}
		});
	}

	/**
	 * Sets up the title bar, then loads vouchers by servicetype. For 1, 2 or 3 a single category
	 * is shown in the first list, with its header and the other two sections hidden. For any other
	 * value the first list starts expanded with its arrow flipped.
	 */
	private void initData() {
		tv_title.setText("我的代金券");
		tv_title.setTextColor(getResources().getColor(R.color.txt_title));
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_fanhui));
		title_bg.setBackgroundColor(getResources().getColor(R.color.white));
		// liner_empty is hidden here, then shown for servicetype 1 to 3 until query finds at least
		// one row; query hides it but never shows it again.
		liner_empty.setVisibility(View.GONE);
		if(servicetype == 1) {
			type = "1";
			liner_bcp.setVisibility(View.GONE);
			liner_zcp.setVisibility(View.GONE);
			liner_empty.setVisibility(View.VISIBLE);
			text_btn_waimai.setVisibility(View.GONE);
			query("waimai",list_waimai_voucher);
		}else if(servicetype == 2){
			type = "2";
			liner_bcp.setVisibility(View.GONE);
			liner_zcp.setVisibility(View.GONE);
			liner_empty.setVisibility(View.VISIBLE);
			text_btn_waimai.setVisibility(View.GONE);
			query("zhunchengpin",list_waimai_voucher);			//重新初始化准成品列表数据
		}else if(servicetype == 3){
			type = "3";
			liner_bcp.setVisibility(View.GONE);
			liner_zcp.setVisibility(View.GONE);
			liner_empty.setVisibility(View.VISIBLE);
			text_btn_waimai.setVisibility(View.GONE);
			query("banchengpin",list_waimai_voucher);			//重新初始化半成品列表数据
		}else{
			// On this path the add row stays hidden at start even though clas is "1", until the
			// available tab is tapped.
			liner_add.setVisibility(View.GONE);
			sanjiao1.startAnimation(animation);							//开始旋转
			wmflag = true;
			query("waimai",list_waimai_voucher);			//重新初始化外卖列表数据
		}
		
		// Picker-mode layout: with tag 1, servicetype 1 to 3 and clas "1", the tab bar is hidden
		// so the status stays "1" and the no-voucher row is shown. Every other combination hides
		// the no-voucher row.
		int tag=getIntent().getIntExtra("tag", 0);
		if (tag==1) {
			if (servicetype == 1||servicetype==2||servicetype==3) {
				if (type.equals("1")||type.equals("2")||type.equals("3")) {
					if (clas.equals("1")) {
						liner_tabar.setVisibility(View.GONE);
						liner_noadd.setVisibility(View.VISIBLE);
					}else{
						liner_noadd.setVisibility(View.GONE);
					}
				}else{
					liner_noadd.setVisibility(View.GONE);
				}
			}
			else{
				liner_noadd.setVisibility(View.GONE);
			}
		}else{
			liner_noadd.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds every view field by id and builds the two arrow animations; nothing here starts a
	 * request.
	 */
	private void initView() {
		tv_title=(TextView) this.findViewById(R.id.tv_title);
		bt_left=(Button) this.findViewById(R.id.bt_left);
		title_bg=(RelativeLayout) this.findViewById(R.id.title_bg);
		
		btn_available=(LinearLayout) this.findViewById(R.id.btn_available);
		btn_used=(LinearLayout) this.findViewById(R.id.btn_used);
		btn_overdue=(LinearLayout) this.findViewById(R.id.btn_overdue);
		
		liner_empty=(LinearLayout) this.findViewById(R.id.liner_empty);
		liner_add=(LinearLayout) this.findViewById(R.id.liner_add);
		
		img_available=(ImageView) this.findViewById(R.id.img_available);
		img_used=(ImageView) this.findViewById(R.id.img_used);
		img_overdue=(ImageView) this.findViewById(R.id.img_overdue);
		
		text_available=(TextView) this.findViewById(R.id.text_available);
		text_used=(TextView) this.findViewById(R.id.text_used);
		text_overdue=(TextView) this.findViewById(R.id.text_overdue);
		
		list_waimai_voucher=(ListView) this.findViewById(R.id.list_waimai_voucher);
		list_zcp_voucher=(ListView) this.findViewById(R.id.list_zcp_voucher);
		list_bcp_voucher=(ListView) this.findViewById(R.id.list_bcp_voucher);
		
		text_btn_waimai=(RelativeLayout) this.findViewById(R.id.text_btn_waimai);
		text_btn_bcp=(RelativeLayout) this.findViewById(R.id.text_btn_bcp);
		text_btn_zcp=(RelativeLayout) this.findViewById(R.id.text_btn_zcp);
		
		sanjiao1=(ImageView) this.findViewById(R.id.iv_sanjiao);
		sanjiao2=(ImageView) this.findViewById(R.id.iv_sanjiao2);
		sanjiao3=(ImageView) this.findViewById(R.id.iv_sanjiao3);
		
		liner_waimai=(LinearLayout) this.findViewById(R.id.liner_waimai);
		liner_bcp=(LinearLayout) this.findViewById(R.id.liner_bcp);
		liner_zcp=(LinearLayout) this.findViewById(R.id.liner_zcp);
		
		liner_noadd=(LinearLayout) this.findViewById(R.id.liner_noadd);
		liner_tabar=(LinearLayout) this.findViewById(R.id.liner_tabar);
		
		animation= new RotateAnimation(0, 180,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
										//0, 180为旋转180度，Animation.RELATIVE_TO_SELF：0.5f，
										//Animation.RELATIVE_TO_SELF：0.5f为确定旋转中心位置
		animation.setDuration(0);						//持续时间为0
		animation.setFillAfter(true);					//保持在最终位置
				
		// Mirrors animation from 180 back to 0 with zero duration and fill-after, so starting it
		// on an arrow already at 0 leaves it at 0.
		reverseAnimation=new RotateAnimation(180, 0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		reverseAnimation.setDuration(0);						//持续时间为0
		reverseAnimation.setFillAfter(true);					//保持在最终位置
	}

	/**
	 * The type parameter shadows the field: the field (this.type) is sent as the request's type,
	 * while the parameter names the array read from the response. Example: with this.type "3" and
	 * clas "1", query("banchengpin", list_bcp_voucher) posts type=3 and clas=1, then reads
	 * result.banchengpin. The response arrives later in the callback.
	 */
	public void query(String type,final ListView listview){
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		// uid is null when no "uid" is stored, and is sent unchanged.
		String uid = sp.getString("uid", null);
		XutilsPost xutil = new XutilsPost();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("uid", uid);
		params.addQueryStringParameter("type", this.type);
		params.addQueryStringParameter("clas", clas);
		xutil.doPost(this, "http://app-server.example/app/testserver/getticketlist.php", params, new XutilsPost.IOAuthCallBack() {
			
			@Override
			public void getIOAuthCallBack(String result) {
				try {
					
					// Cleared before parsing so rows from the previous query do not mix with the
					// new ones.
					maps_waimai.clear();
					JSONObject json = new JSONObject(result);
					// getString followed by re-parsing accepts "result" either as a nested object
					// or as a string holding JSON.
					JSONObject jsonResult = new JSONObject(json.getString("result"));
					// A missing key throws JSONException, caught below, which leaves maps_waimai
					// empty and the views as they were.
					JSONArray waimaiArray = new JSONArray(jsonResult.getString(type));
					
					for(int i = 0; i < waimaiArray.length(); i++){
						JSONObject waimaijson = waimaiArray.getJSONObject(i);
						// Each element becomes a flat string map; the click handlers later read
						// "ticketsn", "ticketid" and "ticketvalue" from these maps.
						Map<String, String> map = JsonUtil.jsonCastMap(waimaijson);
						maps_waimai.add(map);
					}
					// With zero rows the list keeps whatever visibility clearListView gave it, and
					// liner_empty is not changed here.
					if(maps_waimai.size() > 0){
						liner_empty.setVisibility(View.GONE);
						// The first fill of a list attaches a new adapter built on maps_waimai;
						// later fills reuse the attached adapter and only notify it of the change.
						if(listview.getAdapter() == null){
							voucherAdapter = new VoucherAdapter(maps_waimai, MyVoucherActivity.this);
							listview.setAdapter(voucherAdapter);
						}else {
							voucherAdapter = (VoucherAdapter) listview.getAdapter();
							voucherAdapter.notifyDataSetChanged();
						}
						listview.setVisibility(View.VISIBLE);
					}
					// Runs after every successful parse, including one that returned zero rows.
					Utility.setListViewHeightBasedOnChildren(listview);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//清空列表数据
	public void clearListView(){
		// Each list that has been filled at least once is emptied, hidden and marked collapsed;
		// lists that never got an adapter are left untouched. Since all three share maps_waimai,
		// the first clear already empties them all and the later clears change nothing.
		if(list_waimai_voucher.getAdapter()!= null ){
			//清空列表数据
			maps_waimai.clear();
			voucherAdapter = (VoucherAdapter) list_waimai_voucher.getAdapter();
			voucherAdapter.notifyDataSetChanged();
			list_waimai_voucher.setVisibility(View.GONE);
			// Resetting the flag here is why callers that expand a list set their flag to true
			// only after calling this method.
			wmflag = false;
		}
		if(list_zcp_voucher.getAdapter() != null){
			//清空列表数据
			maps_waimai.clear();
			voucherAdapter = (VoucherAdapter) list_zcp_voucher.getAdapter();
			voucherAdapter.notifyDataSetChanged();
			list_zcp_voucher.setVisibility(View.GONE);
			zcpflag = false;
		}
		if(list_bcp_voucher.getAdapter() != null){
			//清空列表数据
			maps_waimai.clear();
			voucherAdapter = (VoucherAdapter) list_bcp_voucher.getAdapter();
			voucherAdapter.notifyDataSetChanged();
			list_bcp_voucher.setVisibility(View.GONE);
			bcpflag = false;
		}
		
	}
	
}
