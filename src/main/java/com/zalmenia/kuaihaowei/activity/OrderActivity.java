/*
 * Order tab screen. On every resume it checks for a saved uid, shows either the login prompt or
 * the order list, and refetches the list when logged in. Rows open the detail screen by order id.
 * The adapter's pay button sends the row position to handler, which resumes payment through
 * OnlinePay.continuePay and reloads the list once Alipay finishes. UnionPay results arrive in
 * onActivityResult.
 */
package com.zalmenia.kuaihaowei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.adapter.OrderAdapter;
import com.zalmenia.kuaihaowei.constant.UrlConstants;
import com.zalmenia.kuaihaowei.entity.OrderInfo;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表（订单标签页）
 */
public class OrderActivity extends BaseActivity {
	private View liner_not_login;
	private ListView list_order;
	/**
	 * This single list instance is shared by the adapter, handler and item listener. It is
	 * refilled in place, so positions index the same data that is shown.
	 */
	private List<OrderInfo> orderInfos = new ArrayList<OrderInfo>();

	// 列表中点击付款，obj为位置
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be an Integer row position within orderInfos. The reload callback only
			// runs after an Alipay payment.
			OnlinePay.continuePay(OrderActivity.this, orderInfos.get((Integer) msg.obj).getOrderid(), new Runnable() {
				@Override
				public void run() {
					getOrderList();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_activity);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单");
		liner_not_login = findViewById(R.id.liner_not_login);
		list_order = (ListView) findViewById(R.id.list_order);

		// 未登录，去登录
		findViewById(R.id.btn_now).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OrderActivity.this, LoginActivity.class));
			}
		});
		// 订单详情
		list_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes orderInfos, which is the list given to the adapter.
				startActivity(new Intent(OrderActivity.this, OrderDetailedActivity.class)
						.putExtra("orderid", orderInfos.get(position).getOrderid()));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Login is rechecked on each resume, so coming back from LoginActivity shows the list and
		// loads it.
		boolean login = getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", null) != null;
		liner_not_login.setVisibility(login ? View.GONE : View.VISIBLE);
		list_order.setVisibility(login ? View.VISIBLE : View.GONE);
		if (login) {
			getOrderList();
		}
	}

	/**
	 * 获取订单列表
	 */
	private void getOrderList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", null));
		new XutilsPost().doPost(this, UrlConstants.ORDERLIST_URL, params, new XutilsPost.IOAuthCallBack() {
			@Override
			public void getIOAuthCallBack(String response) {
				com.zalmenia.kuaihaowei.entity.Message msg = com.zalmenia.kuaihaowei.entity.Message
						.parseMessage(response, OrderActivity.this);
				if (msg == null) {
					return;
				}
				// The list is cleared before the code check, so an error response leaves an empty
				// list alongside the toast.
				orderInfos.clear();
				if (msg.getCode() == 0) {
					List<OrderInfo> list = OrderInfo.parseOrderList(response);
					if (list != null) {
						orderInfos.addAll(list);
					}
				} else {
					Toast.makeText(OrderActivity.this, msg.getMessage(), Toast.LENGTH_SHORT).show();
				}
				// 每次重新设置适配器
				list_order.setAdapter(new OrderAdapter(orderInfos, OrderActivity.this, handler));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 银联支付结果，onResume中会刷新列表
		if (data != null) {
			// A null Intent shows nothing. A non-null one with no "pay_result" extra shows 支付已取消.
			OnlinePay.showUnionPayResult(this, data.getStringExtra("pay_result"));
		}
	}
}
