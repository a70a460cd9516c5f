/*
 * Detail screen for one order, identified by the "orderid" extra. It has two tabs that share one
 * container. onCreate inflates the status and goods views once, shows the status tab, and fetches
 * the order. getOrderDetail fills both views from a single response. Because the views persist
 * across tab switches, their data does too. The status view's pay button resumes payment through
 * OnlinePay and refetches after Alipay; a UnionPay result refetches in onActivityResult.
 */
package com.zalmenia.kuaihaowei.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.adapter.OrderDetailedGoodsAdapter;
import com.zalmenia.kuaihaowei.adapter.OrderStatusAdapter;
import com.zalmenia.kuaihaowei.constant.UrlConstants;
import com.zalmenia.kuaihaowei.entity.GoodsInfo;
import com.zalmenia.kuaihaowei.entity.Message;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情：订单状态和订单商品两个标签
 */
public class OrderDetailedActivity extends BaseActivity implements View.OnClickListener {
	private ViewGroup inner_container;
	/**
	 * Both views live for the whole activity. showTab only swaps which one is attached.
	 */
	private View statusView, detailedView;
	private String orderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detailed_activity);
		orderid = getIntent().getStringExtra("orderid");
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单详情");
		tv_title.setTextColor(getResources().getColor(R.color.txt_title));
		findViewById(R.id.title_bg).setBackgroundColor(getResources().getColor(R.color.white));
		findViewById(R.id.bt_left).setVisibility(View.VISIBLE);

		inner_container = (ViewGroup) findViewById(R.id.inner_container);
		// attachToRoot is false, so neither view is in the container until showTab adds it.
		statusView = LayoutInflater.from(this).inflate(R.layout.order_status_view, inner_container, false);
		detailedView = LayoutInflater.from(this).inflate(R.layout.order_detailed_view, inner_container, false);
		findViewById(R.id.bt_left).setOnClickListener(this);
		findViewById(R.id.btn_status).setOnClickListener(this);
		findViewById(R.id.btn_detailed).setOnClickListener(this);
		// btn_pay sits inside statusView, not the activity layout, so it is looked up there.
		statusView.findViewById(R.id.btn_pay).setOnClickListener(this);
		// The status tab is shown before the request so the container is not empty while loading.
		showTab(true);
		getOrderDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_left:
			finish();
			break;
		case R.id.btn_status:
			showTab(true);
			break;
		case R.id.btn_detailed:
			showTab(false);
			break;
		case R.id.btn_pay:
			OnlinePay.continuePay(this, orderid, new Runnable() {
				@Override
				public void run() {
					// Refetching updates paystatus, which hides the pay row once the order is
					// paid.
					getOrderDetail();
				}
			});
			break;
		}
	}

	/**
	 * 显示订单状态或订单详情
	 */
	private void showTab(boolean status) {
		// The selected tab gets orange text and a visible indicator. The other indicator is
		// INVISIBLE, not GONE, so the layout keeps its space.
		int orange = getResources().getColor(R.color.orange);
		int title = getResources().getColor(R.color.txt_title);
		((TextView) findViewById(R.id.text_status)).setTextColor(status ? orange : title);
		((TextView) findViewById(R.id.text_detailed)).setTextColor(status ? title : orange);
		findViewById(R.id.img_status).setVisibility(status ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.img_detailed).setVisibility(status ? View.INVISIBLE : View.VISIBLE);
		// A view that already has a parent cannot be added again, so the container is emptied
		// first.
		inner_container.removeAllViews();
		inner_container.addView(status ? statusView : detailedView);
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderDetail() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", null));
		params.addBodyParameter("orderid", orderid);
		new XutilsPost().doPost(this, UrlConstants.ORDERDETAIL_URL, params, new XutilsPost.IOAuthCallBack() {
			@Override
			public void getIOAuthCallBack(String response) {
				Message msg = Message.parseMessage(response, OrderDetailedActivity.this);
				if (msg == null) {
					return;
				}
				if (msg.getCode() != 0) {
					Toast.makeText(OrderDetailedActivity.this, msg.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// "result" holds the order as a JSON string, so it is parsed a second time.
					JSONObject order = new JSONObject(new JSONObject(response).getString("result"));
					// A missing key throws JSONException. If setDetailedData throws, the status
					// view filled by setStatusData stays as it is.
					setStatusData(order);
					setDetailedData(order);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 订单状态数据，未付款的在线支付订单显示付款
	 */
	private void setStatusData(JSONObject order) throws JSONException {
		setText(statusView, R.id.text_ordersn, "订单编号：" + order.getString("ordersn"));
		((ListView) statusView.findViewById(R.id.list_status))
				.setAdapter(new OrderStatusAdapter(order.getJSONArray("statuslist"), this));
		String paystyle = order.getString("paystyle");
		// The pay row matches the pay types OnlinePay.pay handles. paystatus "0" with paystyle "5"
		// shows it; paystyle "1" or paystatus "1" hides it.
		boolean unpaid = order.getString("paystatus").equals("0") && (paystyle.equals("4") || paystyle.equals("5"));
		statusView.findViewById(R.id.rela_pay).setVisibility(unpaid ? View.VISIBLE : View.GONE);
	}

	/**
	 * 订单商品和金额、地址数据
	 */
	private void setDetailedData(JSONObject order) throws JSONException {
		List<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
		// Each goods entry must have goodsname, goodsprice and an integer buynumber.
		JSONArray goodsArray = order.getJSONArray("goodslist");
		for (int i = 0; i < goodsArray.length(); i++) {
			JSONObject obj = goodsArray.getJSONObject(i);
			GoodsInfo goods = new GoodsInfo();
			goods.setGoodsName(obj.getString("goodsname"));
			goods.setGoodsPrice(obj.getString("goodsprice"));
			goods.setBuyNumber(obj.getInt("buynumber"));
			goodsList.add(goods);
		}
		((ListView) detailedView.findViewById(R.id.list_goods)).setAdapter(new OrderDetailedGoodsAdapter(goodsList, this));

		// Each fee row is shown only when its amount is non-zero.
		setAmount(R.id.text_canhefei, "餐盒费：￥", order.getString("boxfee"));
		setAmount(R.id.text_peisong, "配送费：￥", order.getString("shipfee"));
		setAmount(R.id.text_jian, "下单立减：-￥", order.getString("jian"));
		setAmount(R.id.text_mian, "免配送费：-￥", order.getString("mian"));
		setAmount(R.id.text_quan, "代金券：-￥", order.getString("quan"));
		String piao = order.getString("piao");
		setText(detailedView, R.id.text_piao, "发票：" + piao);
		// The invoice label is set even when hidden; an empty invoice title hides the row.
		detailedView.findViewById(R.id.text_piao).setVisibility(TextUtils.isEmpty(piao) ? View.GONE : View.VISIBLE);
		setText(detailedView, R.id.text_orderamount, "总计：￥" + order.getString("orderamount"));
		setText(detailedView, R.id.text_discountamount, "已优惠：￥" + order.getString("discountamount"));
		setText(detailedView, R.id.text_name, "联系人：" + order.getString("name") + "  " + order.getString("phone"));
		setText(detailedView, R.id.text_dizhi, "地址：" + order.getString("address"));
		setText(detailedView, R.id.text_sendtime, "送餐时间：" + order.getString("sendtime"));
	}

	/**
	 * 金额为0或空时隐藏该行
	 */
	private void setAmount(int text, String label, String amount) {
		// isEmpty short-circuits before parsing. "0.00" parses to 0 and hides the row; "3.5" shows
		// 餐盒费：￥3.5.
		boolean none = TextUtils.isEmpty(amount) || Double.parseDouble(amount) == 0;
		// The text is set even when the row is hidden.
		setText(detailedView, text, label + amount);
		detailedView.findViewById(text).setVisibility(none ? View.GONE : View.VISIBLE);
	}

	private void setText(View view, int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 银联支付结果
		if (data != null) {
			OnlinePay.showUnionPayResult(this, data.getStringExtra("pay_result"));
			// The refetch happens only when an Intent came back, right after the result toast.
			getOrderDetail();
		}
	}
}
