package com.zalmenia.kuaihaowei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.adapter.OrderAdapter;
import com.zalmenia.kuaihaowei.constant.UrlConstants;
import com.zalmenia.kuaihaowei.entity.OrderInfo;
import com.zalmenia.kuaihaowei.entity.PayResultInfo;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.lidroid.xutils.http.RequestParams;
import com.unionpay.UPPayAssistEx;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表（订单标签页）
 */
public class OrderActivity extends BaseActivity {
	/** 支付宝支付结果 */
	private static final int SDK_PAY_FLAG = 1;
	private TextView tv_title;
	private RelativeLayout title_bg;
	private LinearLayout liner_not_login;
	private Button btn_now;
	private ListView list_order;
	private List<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
	private OrderAdapter orderAdapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				// 支付宝返回 resultStatus={9000} 为支付成功
				String resultStatus = StringUtils.substringBetween((String) msg.obj, "resultStatus={", "}");
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(OrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				getOrderList();
				break;
			case 0:
				// 列表中点击付款，obj为位置
				int position = (Integer) msg.obj;
				continuePay(orderInfos.get(position).getOrderid());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_activity);
		initView();
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		title_bg = (RelativeLayout) findViewById(R.id.title_bg);
		liner_not_login = (LinearLayout) findViewById(R.id.liner_not_login);
		btn_now = (Button) findViewById(R.id.btn_now);
		list_order = (ListView) findViewById(R.id.list_order);
		tv_title.setText("订单");
		tv_title.setTextColor(getResources().getColor(R.color.white));
		title_bg.setBackgroundColor(getResources().getColor(R.color.orange));
	}

	private void initListeners() {
		// 未登录，去登录
		btn_now.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OrderActivity.this, LoginActivity.class));
			}
		});
		// 订单详情
		list_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(OrderActivity.this, OrderDetailedActivity.class)
						.putExtra("orderid", orderInfos.get(position).getOrderid()));
			}
		});
	}

	private void initData() {
		// 读取登录信息
		String uid = getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", null);
		if (uid == null) {
			liner_not_login.setVisibility(View.VISIBLE);
			list_order.setVisibility(View.GONE);
		} else {
			liner_not_login.setVisibility(View.GONE);
			list_order.setVisibility(View.VISIBLE);
			getOrderList();
		}
	}

	/**
	 * 获取订单列表
	 */
	private void getOrderList() {
		SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", preferences.getString("uid", null));
		new XutilsPost().doPost(this, UrlConstants.ORDERLIST_URL, params, new XutilsPost.IOAuthCallBack() {
			@Override
			public void getIOAuthCallBack(String response) {
				com.zalmenia.kuaihaowei.entity.Message msg = com.zalmenia.kuaihaowei.entity.Message
						.parseMessage(response, OrderActivity.this);
				if (msg == null) {
					return;
				}
				orderInfos.clear();
				if (msg.getCode() == 0) {
					List<OrderInfo> list = OrderInfo.parseOrderList(response);
					if (list != null) {
						orderInfos.addAll(list);
					}
				} else {
					Toast.makeText(OrderActivity.this, msg.getMessage(), Toast.LENGTH_SHORT).show();
				}
				// 付款文字的颜色和点击不会复位，所以每次重新设置适配器
				orderAdapter = new OrderAdapter(orderInfos, OrderActivity.this, handler);
				list_order.setAdapter(orderAdapter);
			}
		});
	}

	/**
	 * 继续付款
	 */
	private void continuePay(String orderid) {
		SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", preferences.getString("uid", null));
		params.addBodyParameter("orderid", orderid);
		new XutilsPost().doPost(this, UrlConstants.CONTINUE_PAY, params, new XutilsPost.IOAuthCallBack() {
			@Override
			public void getIOAuthCallBack(String response) {
				com.zalmenia.kuaihaowei.entity.Message msg = com.zalmenia.kuaihaowei.entity.Message
						.parseMessage(response, OrderActivity.this);
				if (msg == null) {
					return;
				}
				if (msg.getCode() != 0) {
					Toast.makeText(OrderActivity.this, msg.getMessage(), Toast.LENGTH_SHORT).show();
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
						UPPayAssistEx.startPay(OrderActivity.this, null, null,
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
				PayTask payTask = new PayTask(OrderActivity.this);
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
		// 银联支付结果，onResume中会刷新列表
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
	}
}
