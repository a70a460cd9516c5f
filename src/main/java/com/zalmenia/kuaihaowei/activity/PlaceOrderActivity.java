package com.zalmenia.kuaihaowei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.constant.UrlConstants;
import com.zalmenia.kuaihaowei.entity.AddressInfo;
import com.zalmenia.kuaihaowei.entity.BussinessInfo;
import com.zalmenia.kuaihaowei.entity.CarInfo;
import com.zalmenia.kuaihaowei.entity.GoodsInfo;
import com.zalmenia.kuaihaowei.entity.PayResultInfo;
import com.zalmenia.kuaihaowei.entity.ShopInfo;
import com.zalmenia.kuaihaowei.entity.ZitiInfo;
import com.zalmenia.kuaihaowei.util.Utility;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.lidroid.xutils.http.RequestParams;
import com.unionpay.UPPayAssistEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认下单（外卖送餐 / 到店自提）及支付
 */
public class PlaceOrderActivity extends BaseActivity implements
		View.OnClickListener {

	/** 选择地址 */
	private static final int REQUEST_ADDRESS = 100;
	/** 填写备注 */
	private static final int REQUEST_REMARK = 101;
	/** 选择代金券 */
	private static final int REQUEST_VOUCHER = 102;
	/** 银联支付（UPPayAssistEx 使用的请求码） */
	private static final int REQUEST_UPPAY = 10;
	/** 选择对话框的请求码 = 此值 + 对话框标识 */
	private static final int REQUEST_DIALOG = 200;

	/** 支付宝支付结果 */
	private static final int MSG_ALIPAY = 1;

	private ShopInfo shopInfo;
	private String sessionid;
	private Map<String, CarInfo> shopCarMap;
	private String uid;

	private BussinessInfo bussinessInfo;
	private ZitiInfo zitiInfo;

	/** 送货方式 1，外卖送餐 2，到店自提 */
	private int shipstyle = 1;
	private String addressid = "";
	private String remark = "";
	private String ticketid = "0";
	/** 使用代金券后的外卖金额、自提金额 */
	private String deliveryamount;
	private String takeamount;
	/** 是否有免配送费活动 */
	private boolean hasMian;

	/** 各项选择的位置，-1为未选择 */
	private int payPosition = -1;
	private int songcanriqiPosition = -1;
	private int songcanshijianPosition = -1;
	private int zitiriqiPosition = -1;
	private int zitishijianPosition = -1;
	private int zitiquyuPosition = -1;
	private int zitidianPosition = -1;

	private Button btnWaimai;
	private Button btnZiti;
	private View layoutButtons;
	private View layoutWaimai;
	private View layoutZiti;
	private ListView lvGoods;
	private TextView tvPhone;
	private TextView tvAddress;
	private TextView tvAddAddress;
	private View layoutSongcanriqi;
	private TextView tvSongcanriqi;
	private TextView tvSongcanshijian;
	private EditText etName;
	private EditText etPhone;
	private View layoutZitiriqi;
	private TextView tvZitiriqi;
	private TextView tvZitishijian;
	private TextView tvZitiquyu;
	private TextView tvZitidian;
	private TextView tvZhifufangshi;
	private TextView tvBeizhu;
	private View layoutFapiao;
	private CheckBox cbFapiao;
	private EditText etFapiaotou;
	private TextView tvQuan;
	private View layoutCanhefei;
	private TextView tvCanhefei;
	private View layoutPeisongfei;
	private TextView tvPeisongfei;
	private View layoutXiadanlijian;
	private TextView tvXiadanlijian;
	private View layoutMianpeisongfei;
	private TextView tvMianpeisongfei;
	private TextView tvTotal;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ALIPAY:
				// 支付宝支付结果
				String resultStatus = "";
				for (String item : ((String) msg.obj).split(";")) {
					if (item.startsWith("resultStatus={")) {
						resultStatus = item.substring("resultStatus={".length(),
								item.lastIndexOf("}"));
					}
				}
				if ("9000".equals(resultStatus)) {
					Toast.makeText(PlaceOrderActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else if ("6001".equals(resultStatus)) {
					Toast.makeText(PlaceOrderActivity.this, "支付已取消",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PlaceOrderActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				goOrderList();
				break;
			default:
				break;
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		shopInfo = (ShopInfo) bundle.getSerializable("shopInfo");
		sessionid = bundle.getString("sessionid");
		shopCarMap = (Map<String, CarInfo>) bundle.getSerializable("shopCarMap");
		SharedPreferences sp = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		uid = sp.getString("uid", null);
		setContentView(R.layout.activity_placeorder);
		initViews();
		requestBussinessInfo();
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setTextColor(getResources().getColor(R.color.txt_title));
		tvTitle.setText("确认订单");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_bg);
		layout.setBackgroundColor(getResources().getColor(R.color.white));
		Button btnBack = (Button) findViewById(R.id.bt_left);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		layoutButtons = findViewById(R.id.layout_buttons);
		btnWaimai = (Button) findViewById(R.id.btn_waimai);
		btnWaimai.setOnClickListener(this);
		btnZiti = (Button) findViewById(R.id.btn_ziti);
		btnZiti.setOnClickListener(this);
		layoutWaimai = findViewById(R.id.layout_waisong);
		layoutZiti = findViewById(R.id.layout_ziti);

		// 外卖送餐
		findViewById(R.id.layout_address).setOnClickListener(this);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvAddAddress = (TextView) findViewById(R.id.tv_addaddress);
		setAddress("", null, null, null);
		layoutSongcanriqi = findViewById(R.id.layout_songcanriqi);
		layoutSongcanriqi.setOnClickListener(this);
		tvSongcanriqi = (TextView) findViewById(R.id.tv_songcanriqi);
		findViewById(R.id.layout_songcanshijian).setOnClickListener(this);
		tvSongcanshijian = (TextView) findViewById(R.id.tv_songcanshijian);

		// 到店自提
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		layoutZitiriqi = findViewById(R.id.layout_zitiriqi);
		layoutZitiriqi.setOnClickListener(this);
		tvZitiriqi = (TextView) findViewById(R.id.tv_zitiriqi);
		findViewById(R.id.layout_zitishijian).setOnClickListener(this);
		tvZitishijian = (TextView) findViewById(R.id.tv_zitishijian);
		findViewById(R.id.layout_zitiquyu).setOnClickListener(this);
		tvZitiquyu = (TextView) findViewById(R.id.tv_zitiquyu);
		findViewById(R.id.layout_zitidian).setOnClickListener(this);
		tvZitidian = (TextView) findViewById(R.id.tv_zitidian);

		// 外卖只选时间，没有日期
		if (servicetype == 1) {
			layoutSongcanriqi.setVisibility(View.GONE);
			layoutZitiriqi.setVisibility(View.GONE);
		}

		// 支付方式、备注、发票、代金券
		findViewById(R.id.layout_zhifufangshi).setOnClickListener(this);
		tvZhifufangshi = (TextView) findViewById(R.id.tv_zhifufangshi);
		findViewById(R.id.layout_songcanbeizhu).setOnClickListener(this);
		tvBeizhu = (TextView) findViewById(R.id.tv_songcanbeizhu);
		layoutFapiao = findViewById(R.id.layout_fapiao);
		layoutFapiao.setVisibility(View.GONE);
		cbFapiao = (CheckBox) findViewById(R.id.cb_fapiao);
		etFapiaotou = (EditText) findViewById(R.id.et_fapiaotou);
		etFapiaotou.setVisibility(View.GONE);
		cbFapiao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				etFapiaotou.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		findViewById(R.id.layout_daijinquan).setOnClickListener(this);
		tvQuan = (TextView) findViewById(R.id.tv_quannumber);

		// 费用及优惠
		layoutCanhefei = findViewById(R.id.layout_canhefei);
		tvCanhefei = (TextView) findViewById(R.id.tv_canhefei);
		layoutPeisongfei = findViewById(R.id.layout_peisongfei);
		tvPeisongfei = (TextView) findViewById(R.id.tv_peisongfei);
		layoutXiadanlijian = findViewById(R.id.layout_xiadanlijian);
		tvXiadanlijian = (TextView) findViewById(R.id.tv_xiadanlijian);
		layoutMianpeisongfei = findViewById(R.id.layout_mianpeisongfei);
		tvMianpeisongfei = (TextView) findViewById(R.id.tv_mianpeisongfei);

		// 购物车
		lvGoods = (ListView) findViewById(R.id.lv_goodslist);
		lvGoods.setAdapter(new OrderCarAdapter(new ArrayList<CarInfo>(
				shopCarMap.values())));
		Utility.setListViewHeightBasedOnChildren(lvGoods);

		// 合计及提交
		tvTotal = (TextView) findViewById(R.id.tv_countprice);
		findViewById(R.id.tv_makesure).setOnClickListener(this);

		changeShipStyle(1);
	}

	/**
	 * 请求下单信息（支付方式、送货方式、时间、默认地址、活动）
	 */
	private void requestBussinessInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionid", sessionid);
		params.addBodyParameter("shopid", shopInfo.getShopid());
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("servicetype", servicetype + "");
		new XutilsPost().doPost(this, UrlConstants.SHOPBUSSINESSTIME_URL,
				params, new XutilsPost.IOAuthCallBack() {

					@Override
					public void getIOAuthCallBack(String response) {
						com.zalmenia.kuaihaowei.entity.Message msg = com.zalmenia.kuaihaowei.entity.Message
								.parseMessage(response, PlaceOrderActivity.this);
						if (msg == null) {
							return;
						}
						if (msg.getCode() == 0) {
							bussinessInfo = BussinessInfo.parseBussinessInfo(
									response, servicetype);
							if (bussinessInfo != null) {
								showBussinessInfo();
							}
						} else {
							Toast.makeText(PlaceOrderActivity.this,
									msg.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * 显示下单信息
	 */
	private void showBussinessInfo() {
		// 送货方式
		List<Map<String, String>> shipStyleList = bussinessInfo
				.getShipStyleList();
		if (shipStyleList != null && shipStyleList.size() > 0) {
			btnWaimai.setVisibility(View.GONE);
			btnZiti.setVisibility(View.GONE);
			for (Map<String, String> map : shipStyleList) {
				if ("1".equals(map.get("id"))) {
					btnWaimai.setText(map.get("name"));
					btnWaimai.setVisibility(View.VISIBLE);
				} else if ("2".equals(map.get("id"))) {
					btnZiti.setText(map.get("name"));
					btnZiti.setVisibility(View.VISIBLE);
				}
			}
			layoutButtons.setVisibility(shipStyleList.size() > 1 ? View.VISIBLE
					: View.GONE);
			if (btnWaimai.getVisibility() == View.GONE
					&& btnZiti.getVisibility() == View.VISIBLE) {
				shipstyle = 2;
			}
		}
		// 默认地址
		AddressInfo address = bussinessInfo.getDefaultAddress();
		if (address != null && "".equals(addressid)) {
			setAddress(address.getAddressid(), address.getName(),
					address.getPhone(), address.getAddress());
		}
		// 发票
		layoutFapiao.setVisibility(bussinessInfo.getHasPiao() == 1 ? View.VISIBLE
				: View.GONE);
		// 活动：1，下单立减 2，免配送费 5，餐盒费
		layoutCanhefei.setVisibility(View.GONE);
		layoutXiadanlijian.setVisibility(View.GONE);
		hasMian = false;
		List<Map<String, String>> activeList = bussinessInfo.getActiveList();
		if (activeList != null) {
			for (Map<String, String> map : activeList) {
				String type = map.get("type");
				if ("1".equals(type)) {
					tvXiadanlijian.setText("-￥" + map.get("price"));
					layoutXiadanlijian.setVisibility(View.VISIBLE);
				} else if ("2".equals(type)) {
					tvMianpeisongfei.setText("-￥" + map.get("price"));
					hasMian = true;
				} else if ("5".equals(type)) {
					tvCanhefei.setText("￥" + map.get("price"));
					layoutCanhefei.setVisibility(View.VISIBLE);
				}
			}
		}
		changeShipStyle(shipstyle);
	}

	/**
	 * 请求自提信息（日期、时间、区域、自提点）
	 */
	private void requestZitiInfo() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionid", sessionid);
		params.addBodyParameter("shopid", shopInfo.getShopid());
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("servicetype", servicetype + "");
		new XutilsPost().doPost(this, UrlConstants.ZITIINFO_URL, params,
				new XutilsPost.IOAuthCallBack() {

					@Override
					public void getIOAuthCallBack(String response) {
						com.zalmenia.kuaihaowei.entity.Message msg = com.zalmenia.kuaihaowei.entity.Message
								.parseMessage(response, PlaceOrderActivity.this);
						if (msg == null) {
							return;
						}
						if (msg.getCode() == 0) {
							zitiInfo = ZitiInfo.parseZitiInfo(response);
							showTotal();
						} else {
							Toast.makeText(PlaceOrderActivity.this,
									msg.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * 切换送货方式
	 * 
	 * @param style
	 *            1，外卖送餐 2，到店自提
	 */
	private void changeShipStyle(int style) {
		shipstyle = style;
		boolean waimai = style == 1;
		btnWaimai.setBackgroundResource(waimai ? R.drawable.shape_orange
				: R.drawable.shape_white);
		btnWaimai.setTextColor(getResources().getColor(
				waimai ? R.color.white : R.color.orange));
		btnZiti.setBackgroundResource(waimai ? R.drawable.shape_white
				: R.drawable.shape_orange);
		btnZiti.setTextColor(getResources().getColor(
				waimai ? R.color.orange : R.color.white));
		layoutWaimai.setVisibility(waimai ? View.VISIBLE : View.GONE);
		layoutZiti.setVisibility(waimai ? View.GONE : View.VISIBLE);
		// 配送费只有外卖送餐才有
		if (waimai) {
			tvPeisongfei.setText("￥" + shopInfo.getShippingfee());
			layoutPeisongfei.setVisibility(View.VISIBLE);
		} else {
			layoutPeisongfei.setVisibility(View.GONE);
		}
		layoutMianpeisongfei.setVisibility(waimai && hasMian ? View.VISIBLE
				: View.GONE);
		if (!waimai && zitiInfo == null) {
			requestZitiInfo();
		}
		showTotal();
	}

	/**
	 * 显示合计金额
	 */
	private void showTotal() {
		String amount = null;
		if (shipstyle == 1) {
			if (!"0".equals(ticketid)) {
				amount = deliveryamount;
			} else if (bussinessInfo != null) {
				amount = bussinessInfo.getOrderamount();
			}
		} else {
			if (!"0".equals(ticketid)) {
				amount = takeamount;
			} else if (zitiInfo != null) {
				amount = zitiInfo.getOrderamount();
			}
		}
		tvTotal.setText(amount != null ? "共 ￥" + amount : "");
	}

	/**
	 * 显示送餐地址
	 */
	private void setAddress(String id, String name, String phone,
			String address) {
		addressid = id;
		if ("".equals(id)) {
			tvPhone.setVisibility(View.GONE);
			tvAddress.setVisibility(View.GONE);
			tvAddAddress.setVisibility(View.VISIBLE);
		} else {
			tvPhone.setText(name + "  " + phone);
			tvAddress.setText(address);
			tvPhone.setVisibility(View.VISIBLE);
			tvAddress.setVisibility(View.VISIBLE);
			tvAddAddress.setVisibility(View.GONE);
		}
	}

	/**
	 * 打开选择对话框
	 * 
	 * @param tag
	 *            对话框标识 1，支付方式 2，送餐时间 3，送餐日期 4，自提时间 5，自提区域 6，自提点 10，自提日期
	 * @param list
	 *            选项
	 * @param position
	 *            当前选择
	 */
	private void showDialog(int tag, List<?> list, int position) {
		if (list == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("tag", tag);
		bundle.putInt("position", position);
		bundle.putSerializable("list", (Serializable) list);
		startActivityForResult(
				new Intent(this, MyDialogActivity.class).putExtras(bundle),
				REQUEST_DIALOG + tag);
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, String>> getTimeList(
			List<Map<String, Object>> dateList, int datePosition) {
		return (List<Map<String, String>>) dateList.get(datePosition).get(
				"time");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_left:
			finish();
			break;
		case R.id.btn_waimai:
			changeShipStyle(1);
			break;
		case R.id.btn_ziti:
			changeShipStyle(2);
			break;
		case R.id.layout_address:
			// 选择送餐地址
			startActivityForResult(new Intent(this, MyAddressActivity.class)
					.putExtra("tag", 1), REQUEST_ADDRESS);
			break;
		case R.id.layout_songcanriqi:
			if (bussinessInfo != null) {
				showDialog(3, bussinessInfo.getDateList(), songcanriqiPosition);
			}
			break;
		case R.id.layout_songcanshijian:
			if (bussinessInfo == null) {
				break;
			}
			if (servicetype == 1) {
				showDialog(2, bussinessInfo.getSendTimeList(),
						songcanshijianPosition);
			} else if (songcanriqiPosition == -1) {
				Toast.makeText(this, "请先选择送餐日期", Toast.LENGTH_SHORT).show();
			} else {
				showDialog(2, getTimeList(bussinessInfo.getDateList(),
						songcanriqiPosition), songcanshijianPosition);
			}
			break;
		case R.id.layout_zitiriqi:
			if (zitiInfo != null) {
				showDialog(10, zitiInfo.getDateList(), zitiriqiPosition);
			}
			break;
		case R.id.layout_zitishijian:
			if (servicetype == 1) {
				if (bussinessInfo != null) {
					showDialog(4, bussinessInfo.getSendTimeList(),
							zitishijianPosition);
				}
			} else if (zitiriqiPosition == -1) {
				Toast.makeText(this, "请先选择自提日期", Toast.LENGTH_SHORT).show();
			} else {
				showDialog(4, getTimeList(zitiInfo.getDateList(),
						zitiriqiPosition), zitishijianPosition);
			}
			break;
		case R.id.layout_zitiquyu:
			if (zitiInfo != null) {
				showDialog(5, zitiInfo.getQuyuList(), zitiquyuPosition);
			}
			break;
		case R.id.layout_zitidian:
			if (zitiquyuPosition == -1) {
				Toast.makeText(this, "请先选择自提区域", Toast.LENGTH_SHORT).show();
			} else if (zitiInfo.getZitidianList() != null
					&& zitiquyuPosition < zitiInfo.getZitidianList().size()) {
				showDialog(6, zitiInfo.getZitidianList().get(zitiquyuPosition),
						zitidianPosition);
			}
			break;
		case R.id.layout_zhifufangshi:
			if (bussinessInfo != null) {
				showDialog(1, bussinessInfo.getPayStyleList(), payPosition);
			}
			break;
		case R.id.layout_songcanbeizhu:
			startActivityForResult(new Intent(this, RemarkActivity.class)
					.putExtra("remark", remark), REQUEST_REMARK);
			break;
		case R.id.layout_daijinquan:
			startActivityForResult(new Intent(this, MyVoucherActivity.class)
					.putExtra("tag", 1).putExtra("sessionid", sessionid),
					REQUEST_VOUCHER);
			break;
		case R.id.tv_makesure:
			requestTakeOrder();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_UPPAY) {
			// 银联支付结果
			String payResult = data != null ? data.getStringExtra("pay_result")
					: null;
			if ("success".equalsIgnoreCase(payResult)) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			} else if ("fail".equalsIgnoreCase(payResult)) {
				Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
			}
			goOrderList();
			return;
		}
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_ADDRESS:
			if ("2".equals(data.getStringExtra("needRefresh"))) {
				setAddress(data.getStringExtra("addressid"),
						data.getStringExtra("name"),
						data.getStringExtra("phone"),
						data.getStringExtra("address"));
			} else {
				// 地址列表可能已修改，重新获取默认地址
				requestBussinessInfo();
			}
			break;
		case REQUEST_REMARK:
			remark = data.getStringExtra("remarkString");
			tvBeizhu.setText(remark);
			break;
		case REQUEST_VOUCHER:
			if ("1".equals(data.getStringExtra("type"))) {
				ticketid = data.getStringExtra("ticketid");
				deliveryamount = data.getStringExtra("deliveryamount");
				takeamount = data.getStringExtra("takeamount");
				tvQuan.setText("-￥" + data.getStringExtra("ticketvalue"));
			} else {
				// 不使用代金券
				ticketid = "0";
				tvQuan.setText("不使用");
			}
			showTotal();
			break;
		default:
			onDialogResult(requestCode - REQUEST_DIALOG,
					data.getIntExtra("position", -1));
			break;
		}
	}

	/**
	 * 处理选择对话框的结果
	 */
	private void onDialogResult(int tag, int position) {
		if (position < 0) {
			return;
		}
		switch (tag) {
		case 1:
			payPosition = position;
			tvZhifufangshi.setText(bussinessInfo.getPayStyleList()
					.get(position).get("name"));
			break;
		case 2:
			songcanshijianPosition = position;
			if (servicetype == 1) {
				tvSongcanshijian.setText(bussinessInfo.getSendTimeList()
						.get(position).get("name"));
			} else {
				tvSongcanshijian.setText(getTimeList(
						bussinessInfo.getDateList(), songcanriqiPosition)
						.get(position).get("showtime"));
			}
			break;
		case 3:
			if (position != songcanriqiPosition) {
				// 日期改变，重新选择时间
				songcanshijianPosition = -1;
				tvSongcanshijian.setText("");
			}
			songcanriqiPosition = position;
			tvSongcanriqi.setText((String) bussinessInfo.getDateList()
					.get(position).get("date"));
			break;
		case 4:
			zitishijianPosition = position;
			if (servicetype == 1) {
				tvZitishijian.setText(bussinessInfo.getSendTimeList()
						.get(position).get("name"));
			} else {
				tvZitishijian.setText(getTimeList(zitiInfo.getDateList(),
						zitiriqiPosition).get(position).get("showtime"));
			}
			break;
		case 5:
			if (position != zitiquyuPosition) {
				// 区域改变，重新选择自提点
				zitidianPosition = -1;
				tvZitidian.setText("");
			}
			zitiquyuPosition = position;
			tvZitiquyu.setText(zitiInfo.getQuyuList().get(position)
					.get("districtname"));
			break;
		case 6:
			zitidianPosition = position;
			tvZitidian.setText(zitiInfo.getZitidianList().get(zitiquyuPosition)
					.get(position).get("zitiname"));
			break;
		case 10:
			if (position != zitiriqiPosition) {
				// 日期改变，重新选择时间
				zitishijianPosition = -1;
				tvZitishijian.setText("");
			}
			zitiriqiPosition = position;
			tvZitiriqi.setText((String) zitiInfo.getDateList().get(position)
					.get("date"));
			break;
		default:
			break;
		}
	}

	/**
	 * 提交订单
	 */
	private void requestTakeOrder() {
		if (bussinessInfo == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sessionid", sessionid);
		params.addBodyParameter("shopid", shopInfo.getShopid());
		params.addBodyParameter("servicetype", servicetype + "");
		params.addBodyParameter("shipstyle", shipstyle + "");
		params.addBodyParameter("paystyle", payPosition == -1 ? ""
				: bussinessInfo.getPayStyleList().get(payPosition).get("id"));
		String senddate = "";
		String sendtime = "";
		if (shipstyle == 1) {
			params.addBodyParameter("addressid", addressid);
			if (servicetype == 1) {
				if (songcanshijianPosition != -1) {
					sendtime = bussinessInfo.getSendTimeList()
							.get(songcanshijianPosition).get("id");
				}
			} else if (songcanriqiPosition != -1) {
				senddate = (String) bussinessInfo.getDateList()
						.get(songcanriqiPosition).get("date");
				if (songcanshijianPosition != -1) {
					sendtime = getTimeList(bussinessInfo.getDateList(),
							songcanriqiPosition).get(songcanshijianPosition)
							.get("addtime");
				}
			}
		} else {
			params.addBodyParameter("name", etName.getText().toString().trim());
			params.addBodyParameter("phone", etPhone.getText().toString()
					.trim());
			if (servicetype == 1) {
				if (zitishijianPosition != -1) {
					sendtime = bussinessInfo.getSendTimeList()
							.get(zitishijianPosition).get("id");
				}
			} else if (zitiriqiPosition != -1) {
				senddate = (String) zitiInfo.getDateList()
						.get(zitiriqiPosition).get("date");
				if (zitishijianPosition != -1) {
					sendtime = getTimeList(zitiInfo.getDateList(),
							zitiriqiPosition).get(zitishijianPosition).get(
							"addtime");
				}
			}
			params.addBodyParameter("districtid", zitiquyuPosition == -1 ? ""
					: zitiInfo.getQuyuList().get(zitiquyuPosition)
							.get("districtid"));
			params.addBodyParameter("zitiid", zitidianPosition == -1 ? ""
					: zitiInfo.getZitidianList().get(zitiquyuPosition)
							.get(zitidianPosition).get("zitiid"));
		}
		params.addBodyParameter("senddate", senddate);
		params.addBodyParameter("sendtime", sendtime);
		params.addBodyParameter("remark", remark);
		params.addBodyParameter("ticketid", ticketid);
		params.addBodyParameter("piao", cbFapiao.isChecked() ? etFapiaotou
				.getText().toString().trim() : "");
		new XutilsPost().doPost(this, UrlConstants.TAKEORDER_URL, params,
				new XutilsPost.IOAuthCallBack() {

					@Override
					public void getIOAuthCallBack(String response) {
						com.zalmenia.kuaihaowei.entity.Message msg = com.zalmenia.kuaihaowei.entity.Message
								.parseMessage(response, PlaceOrderActivity.this);
						if (msg == null) {
							return;
						}
						if (msg.getCode() == 0) {
							pay(response, msg.getMessage());
						} else {
							Toast.makeText(PlaceOrderActivity.this,
									msg.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * 按支付方式支付：3，货到付款 4，支付宝 5，银联
	 */
	private void pay(String response, String message) {
		String result;
		try {
			result = new JSONObject(response).getString("result");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		switch (PayResultInfo.parseResultByNormal(result).getPaytype()) {
		case 4:
			final PayResultInfo alipayInfo = PayResultInfo
					.parseResultByAlipay(result);
			final String orderInfo = "out_trade_no=\"" + alipayInfo.getOrdersn()
					+ "\"&subject=\"" + alipayInfo.getSubject()
					+ "\"&total_fee=\"" + alipayInfo.getOrderamount()
					+ "\"&notify_url=\"" + alipayInfo.getAlipay_return_url()
					+ "\"";
			new Thread() {
				@Override
				public void run() {
					// 支付宝支付（工作线程）
					String payResult = new PayTask(PlaceOrderActivity.this)
							.pay(orderInfo, true);
					Message msg = handler.obtainMessage(MSG_ALIPAY, payResult);
					handler.sendMessage(msg);
				}
			}.start();
			break;
		case 5:
			PayResultInfo upmpInfo = PayResultInfo.parseResultByUpmp(result);
			// 银联支付，结果在onActivityResult中处理
			UPPayAssistEx.startPay(this, null, null, upmpInfo.getPaysn(), "00");
			break;
		default:
			// 货到付款
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			goOrderList();
			break;
		}
	}

	/**
	 * 打开订单列表：回到TableHostActivity并切换到订单标签
	 */
	private void goOrderList() {
		startActivity(new Intent(this, TableHostActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP));
		if (TableHostActivity.tabHost != null) {
			RadioButton rbOrder = (RadioButton) TableHostActivity.tabHost
					.findViewById(R.id.main_tab_myExam);
			if (rbOrder != null) {
				rbOrder.setChecked(true);
			}
		}
		finish();
	}

	/**
	 * 购物车列表适配器
	 */
	private class OrderCarAdapter extends BaseAdapter {
		private List<CarInfo> carList;

		public OrderCarAdapter(List<CarInfo> carList) {
			this.carList = carList;
		}

		@Override
		public int getCount() {
			return carList.size();
		}

		@Override
		public Object getItem(int position) {
			return carList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PlaceOrderActivity.this)
						.inflate(R.layout.item_ordercar, null);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_itemname);
				holder.tvPrice = (TextView) convertView
						.findViewById(R.id.tv_itemprice);
				holder.tvNum = (TextView) convertView
						.findViewById(R.id.tv_itemnum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GoodsInfo goodsInfo = carList.get(position).getGoodsInfo();
			holder.tvName.setText(goodsInfo.getGoodsName());
			holder.tvPrice.setText("￥" + goodsInfo.getGoodsPrice());
			holder.tvNum.setText("x" + goodsInfo.getBuyNumber());
			return convertView;
		}

		class ViewHolder {
			TextView tvName;
			TextView tvPrice;
			TextView tvNum;
		}
	}
}
