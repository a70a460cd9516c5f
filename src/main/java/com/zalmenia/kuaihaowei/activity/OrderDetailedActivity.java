package com.zalmenia.kuaihaowei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.adapter.OrderDetailedGoodsAdapter;
import com.zalmenia.kuaihaowei.adapter.OrderStatusAdapter;
import com.zalmenia.kuaihaowei.constant.UrlConstants;
import com.zalmenia.kuaihaowei.entity.GoodsInfo;
import com.zalmenia.kuaihaowei.entity.PayResultInfo;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.lidroid.xutils.http.RequestParams;
import com.unionpay.UPPayAssistEx;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情：订单状态和订单商品两个标签
 */
public class OrderDetailedActivity extends BaseActivity implements View.OnClickListener {
	/** 支付宝支付结果 */
	private static final int SDK_PAY_FLAG = 1;
	private TextView tv_title;
	private Button bt_left;
	private RelativeLayout title_bg;
	private LinearLayout btn_status, btn_detailed;
	private TextView text_status, text_detailed;
	private ImageView img_status, img_detailed;
	private FrameLayout inner_container;
	// 订单状态
	private View statusView;
	private TextView text_ordersn, text_pay_desc;
	private ListView list_status;
	private RelativeLayout rela_pay;
	private Button btn_pay;
	// 订单详情
	private View detailedView;
	private ListView list_goods;
	private LinearLayout liner_canchefei, liner_peisong, liner_jian, liner_mian, liner_quan, liner_piao;
	private TextView text_canhefei, text_peisong, text_jian, text_mian, text_quan, text_piao;
	private TextView text_orderamount, text_discountamount, text_name, text_dizhi, text_sendtime;
	private String orderid;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				// 支付宝返回 resultStatus={9000} 为支付成功
				String resultStatus = StringUtils.substringBetween((String) msg.obj, "resultStatus={", "}");
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OrderDetailedActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderDetailedActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				getOrderDetail();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detailed_activity);
		orderid = getIntent().getStringExtra("orderid");
		initView();
		showStatus();
		getOrderDetail();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		bt_left = (Button) findViewById(R.id.bt_left);
		title_bg = (RelativeLayout) findViewById(R.id.title_bg);
		tv_title.setText("订单详情");
		tv_title.setTextColor(getResources().getColor(R.color.txt_title));
		bt_left.setVisibility(View.VISIBLE);
		bt_left.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_fanhui));
		title_bg.setBackgroundColor(getResources().getColor(R.color.white));

		btn_status = (LinearLayout) findViewById(R.id.btn_status);
		text_status = (TextView) findViewById(R.id.text_status);
		img_status = (ImageView) findViewById(R.id.img_status);
		btn_detailed = (LinearLayout) findViewById(R.id.btn_detailed);
		text_detailed = (TextView) findViewById(R.id.text_detailed);
		img_detailed = (ImageView) findViewById(R.id.img_detailed);
		inner_container = (FrameLayout) findViewById(R.id.inner_container);

		LayoutInflater inflater = LayoutInflater.from(this);
		statusView = inflater.inflate(R.layout.order_status_view, inner_container, false);
		text_ordersn = (TextView) statusView.findViewById(R.id.text_ordersn);
		list_status = (ListView) statusView.findViewById(R.id.list_status);
		rela_pay = (RelativeLayout) statusView.findViewById(R.id.rela_pay);
		text_pay_desc = (TextView) statusView.findViewById(R.id.text_pay_desc);
		btn_pay = (Button) statusView.findViewById(R.id.btn_pay);

		detailedView = inflater.inflate(R.layout.order_detailed_view, inner_container, false);
		list_goods = (ListView) detailedView.findViewById(R.id.list_goods);
		liner_canchefei = (LinearLayout) detailedView.findViewById(R.id.liner_canchefei);
		liner_peisong = (LinearLayout) detailedView.findViewById(R.id.liner_peisong);
		liner_jian = (LinearLayout) detailedView.findViewById(R.id.liner_jian);
		liner_mian = (LinearLayout) detailedView.findViewById(R.id.liner_mian);
		liner_quan = (LinearLayout) detailedView.findViewById(R.id.liner_quan);
		liner_piao = (LinearLayout) detailedView.findViewById(R.id.liner_piao);
		text_canhefei = (TextView) detailedView.findViewById(R.id.text_canhefei);
		text_peisong = (TextView) detailedView.findViewById(R.id.text_peisong);
		text_jian = (TextView) detailedView.findViewById(R.id.text_jian);
		text_mian = (TextView) detailedView.findViewById(R.id.text_mian);
		text_quan = (TextView) detailedView.findViewById(R.id.text_quan);
		text_piao = (TextView) detailedView.findViewById(R.id.text_piao);
		text_orderamount = (TextView) detailedView.findViewById(R.id.text_orderamount);
		text_discountamount = (TextView) detailedView.findViewById(R.id.text_discountamount);
		text_name = (TextView) detailedView.findViewById(R.id.text_name);
		text_dizhi = (TextView) detailedView.findViewById(R.id.text_dizhi);
		text_sendtime = (TextView) detailedView.findViewById(R.id.text_sendtime);

		bt_left.setOnClickListener(this);
		btn_status.setOnClickListener(this);
		btn_detailed.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_left:
			finish();
			break;
		case R.id.btn_status:
			showStatus();
			break;
		case R.id.btn_detailed:
			showDetailed();
			break;
		case R.id.btn_pay:
			continuePay();
			break;
		}
	}

	/**
	 * 显示订单状态
	 */
	private void showStatus() {
		text_status.setTextColor(getResources().getColor(R.color.orange));
		img_status.setVisibility(View.VISIBLE);
		text_detailed.setTextColor(getResources().getColor(R.color.txt_title));
		img_detailed.setVisibility(View.INVISIBLE);
		inner_container.removeAllViews();
		inner_container.addView(statusView);
	}

	/**
	 * 显示订单详情
	 */
	private void showDetailed() {
		text_detailed.setTextColor(getResources().getColor(R.color.orange));
		img_detailed.setVisibility(View.VISIBLE);
		text_status.setTextColor(getResources().getColor(R.color.txt_title));
		img_status.setVisibility(View.INVISIBLE);
		inner_container.removeAllViews();
		inner_container.addView(detailedView);
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderDetail() {
		SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", preferences.getString("uid", null));
		params.addBodyParameter("orderid", orderid);
		new XutilsPost().doPost(this, UrlConstants.ORDERDETAIL_URL, params, new XutilsPost.IOAuthCallBack() {
			@Override
			public void getIOAuthCallBack(String response) {
				com.zalmenia.kuaihaowei.entity.Message msg = com.zalmenia.kuaihaowei.entity.Message
						.parseMessage(response, OrderDetailedActivity.this);
				if (msg == null) {
					return;
				}
				if (msg.getCode() != 0) {
					Toast.makeText(OrderDetailedActivity.this, msg.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject order = new JSONObject(new JSONObject(response).getString("result"));
					setStatusData(order);
					setDetailedData(order);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 订单状态数据
	 */
	private void setStatusData(JSONObject order) throws JSONException {
		text_ordersn.setText("订单编号：" + order.getString("ordersn"));
		list_status.setAdapter(new OrderStatusAdapter(order.getJSONArray("statuslist"), this));
		// 未付款的在线支付订单显示付款
		String paystyle = order.getString("paystyle");
		if (order.getString("paystatus").equals("0")
				&& (paystyle.equals("4") || paystyle.equals("5"))) {
			rela_pay.setVisibility(View.VISIBLE);
			text_pay_desc.setText("订单还未付款，请尽快付款");
		} else {
			rela_pay.setVisibility(View.GONE);
		}
	}

	/**
	 * 订单商品和金额、地址数据
	 */
	private void setDetailedData(JSONObject order) throws JSONException {
		List<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
		JSONArray goodsArray = order.getJSONArray("goodslist");
		for (int i = 0; i < goodsArray.length(); i++) {
			JSONObject obj = goodsArray.getJSONObject(i);
			GoodsInfo goods = new GoodsInfo();
			goods.setGoodsName(obj.getString("goodsname"));
			goods.setGoodsPrice(obj.getString("goodsprice"));
			goods.setBuyNumber(obj.getInt("buynumber"));
			goodsList.add(goods);
		}
		list_goods.setAdapter(new OrderDetailedGoodsAdapter(goodsList, this));

		setAmount(liner_canchefei, text_canhefei, "餐盒费：￥", order.getString("boxfee"));
		setAmount(liner_peisong, text_peisong, "配送费：￥", order.getString("shipfee"));
		setAmount(liner_jian, text_jian, "下单立减：-￥", order.getString("jian"));
		setAmount(liner_mian, text_mian, "免配送费：-￥", order.getString("mian"));
		setAmount(liner_quan, text_quan, "代金券：-￥", order.getString("quan"));
		String piao = order.getString("piao");
		if (TextUtils.isEmpty(piao)) {
			liner_piao.setVisibility(View.GONE);
		} else {
			liner_piao.setVisibility(View.VISIBLE);
			text_piao.setText("发票：" + piao);
		}
		text_orderamount.setText("总计：￥" + order.getString("orderamount"));
		text_discountamount.setText("已优惠：￥" + order.getString("discountamount"));
		text_name.setText("联系人：" + order.getString("name") + "  " + order.getString("phone"));
		text_dizhi.setText("地址：" + order.getString("address"));
		text_sendtime.setText("送餐时间：" + order.getString("sendtime"));
	}

	/**
	 * 金额为0或空时隐藏该行
	 */
	private void setAmount(LinearLayout liner, TextView text, String label, String amount) {
		if (TextUtils.isEmpty(amount) || Double.parseDouble(amount) == 0) {
			liner.setVisibility(View.GONE);
		} else {
			liner.setVisibility(View.VISIBLE);
			text.setText(label + amount);
		}
	}

	/**
	 * 继续付款
	 */
	private void continuePay() {
		SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", preferences.getString("uid", null));
		params.addBodyParameter("orderid", orderid);
		new XutilsPost().doPost(this, UrlConstants.CONTINUE_PAY, params, new XutilsPost.IOAuthCallBack() {
			@Override
			public void getIOAuthCallBack(String response) {
				com.zalmenia.kuaihaowei.entity.Message msg = com.zalmenia.kuaihaowei.entity.Message
						.parseMessage(response, OrderDetailedActivity.this);
				if (msg == null) {
					return;
				}
				if (msg.getCode() != 0) {
					Toast.makeText(OrderDetailedActivity.this, msg.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					String result = new JSONObject(response).getString("result");
					PayResultInfo payResult = PayResultInfo.parseResultByNormal(result);
					switch (payResult.getPaytype()) {
					case 4:
						// 支付宝
						alipay(PayResultInfo.parseResultByAlipay(result));
						break;
					case 5:
						// 银联，结果在onActivityResult中
						UPPayAssistEx.startPay(OrderDetailedActivity.this, null, null,
								PayResultInfo.parseResultByUpmp(result).getPaysn(), "00");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 支付宝支付，需在子线程中调用
	 */
	private void alipay(PayResultInfo payResult) {
		final String orderInfo = "out_trade_no=\"" + payResult.getOrdersn() + "\""
				+ "&subject=\"" + payResult.getSubject() + "\""
				+ "&total_fee=\"" + payResult.getOrderamount() + "\""
				+ "&notify_url=\"" + payResult.getAlipay_return_url() + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(OrderDetailedActivity.this);
				String result = payTask.pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 银联支付结果
		if (data == null) {
			return;
		}
		String payResult = data.getStringExtra("pay_result");
		if ("success".equalsIgnoreCase(payResult)) {
			Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
		} else if ("fail".equalsIgnoreCase(payResult)) {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
		} else if ("cancel".equalsIgnoreCase(payResult)) {
			Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
		}
		getOrderDetail();
	}
}
