/*
 * Checkout screen for one shop's cart. The shop, sessionid and cart map arrive as extras. Two
 * fetches fill it: business info (pay styles, ship styles, delivery dates and times, default
 * address, promotions) on create, and pickup info the first time pickup is chosen. Each choice
 * list opens MyDialogActivity with request code REQUEST_DIALOG plus a tag; the returned position
 * is stored in positions under that tag. getOptions and getChoice turn stored positions back into
 * values. requestTakeOrder posts everything and hands the response to OnlinePay.pay. An order that
 * is not paid online goes straight to the order list.
 */
package com.zalmenia.kuaihaowei.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.constant.UrlConstants;
import com.zalmenia.kuaihaowei.entity.AddressInfo;
import com.zalmenia.kuaihaowei.entity.BussinessInfo;
import com.zalmenia.kuaihaowei.entity.CarInfo;
import com.zalmenia.kuaihaowei.entity.GoodsInfo;
import com.zalmenia.kuaihaowei.entity.Message;
import com.zalmenia.kuaihaowei.entity.ShopInfo;
import com.zalmenia.kuaihaowei.entity.ZitiInfo;
import com.zalmenia.kuaihaowei.util.Utility;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 确认下单（外卖送餐 / 到店自提）及支付
 */
public class PlaceOrderActivity extends BaseActivity implements View.OnClickListener {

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

	private ShopInfo shopInfo;
	private String sessionid;
	private String uid;

	private BussinessInfo bussinessInfo;
	private ZitiInfo zitiInfo;

	/** 送货方式 1，外卖送餐 2，到店自提 */
	private int shipstyle = 1;
	/**
	 * "" means no address yet. showBussinessInfo fills in the default address only while this is
	 * still "".
	 */
	private String addressid = "";
	private String remark = "";
	/**
	 * "0" means no voucher. Any other id makes showTotal use deliveryamount or takeamount instead
	 * of the fetched totals.
	 */
	private String ticketid = "0";
	/** 使用代金券后的外卖金额、自提金额 */
	private String deliveryamount;
	private String takeamount;
	/** 是否有免配送费活动 */
	private boolean hasMian;

	/** 各对话框选择的位置；对话框标识 1，支付方式 2，送餐时间 3，送餐日期 4，自提时间 5，自提区域 6，自提点 10，自提日期 */
	private SparseIntArray positions = new SparseIntArray();

	private Button btnWaimai;
	private Button btnZiti;
	private CheckBox cbFapiao;
	private EditText etFapiaotou;
	private TextView tvTotal;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		shopInfo = (ShopInfo) bundle.getSerializable("shopInfo");
		sessionid = bundle.getString("sessionid");
		Map<String, CarInfo> shopCarMap = (Map<String, CarInfo>) bundle.getSerializable("shopCarMap");
		// uid is null when no login is saved, and is posted unchanged.
		uid = getSharedPreferences("user", Context.MODE_PRIVATE).getString("uid", null);
		setContentView(R.layout.activity_placeorder);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setTextColor(getResources().getColor(R.color.txt_title));
		tvTitle.setText("确认订单");
		findViewById(R.id.title_bg).setBackgroundColor(getResources().getColor(R.color.white));
		findViewById(R.id.bt_left).setVisibility(View.VISIBLE);
		btnWaimai = (Button) findViewById(R.id.btn_waimai);
		btnZiti = (Button) findViewById(R.id.btn_ziti);
		// Every listed view shares onClick, which dispatches on the view id.
		for (int id : new int[] { R.id.bt_left, R.id.btn_waimai, R.id.btn_ziti, R.id.layout_address,
				R.id.layout_songcanriqi, R.id.layout_songcanshijian, R.id.layout_zitiriqi,
				R.id.layout_zitishijian, R.id.layout_zitiquyu, R.id.layout_zitidian,
				R.id.layout_zhifufangshi, R.id.layout_songcanbeizhu, R.id.layout_daijinquan,
				R.id.tv_makesure }) {
			findViewById(id).setOnClickListener(this);
		}
		// 外卖只选时间，没有日期
		if (servicetype == 1) {
			findViewById(R.id.layout_songcanriqi).setVisibility(View.GONE);
			findViewById(R.id.layout_zitiriqi).setVisibility(View.GONE);
		}
		// 发票
		cbFapiao = (CheckBox) findViewById(R.id.cb_fapiao);
		etFapiaotou = (EditText) findViewById(R.id.et_fapiaotou);
		cbFapiao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				etFapiaotou.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
		// 购物车
		ListView lvGoods = (ListView) findViewById(R.id.lv_goodslist);
		// The resource id 0 is never inflated, because getView inflates item_ordercar itself and
		// reuses convertView when given one.
		lvGoods.setAdapter(new ArrayAdapter<CarInfo>(this, 0, new ArrayList<CarInfo>(shopCarMap.values())) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_ordercar, null);
				}
				GoodsInfo goodsInfo = getItem(position).getGoodsInfo();
				((TextView) convertView.findViewById(R.id.tv_itemname)).setText(goodsInfo.getGoodsName());
				((TextView) convertView.findViewById(R.id.tv_itemprice)).setText("￥" + goodsInfo.getGoodsPrice());
				((TextView) convertView.findViewById(R.id.tv_itemnum)).setText("x" + goodsInfo.getBuyNumber());
				return convertView;
			}
		});
		Utility.setListViewHeightBasedOnChildren(lvGoods);
		tvTotal = (TextView) findViewById(R.id.tv_countprice);

		// Applying delivery mode before any data arrives leaves the total empty, since
		// bussinessInfo is still null.
		changeShipStyle(1);
		requestInfo(false);
	}

	/**
	 * 请求下单信息（支付方式、送货方式、时间、默认地址、活动）或自提信息（日期、时间、区域、自提点）
	 */
	private void requestInfo(final boolean ziti) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionid", sessionid);
		params.addBodyParameter("shopid", shopInfo.getShopid());
		params.addBodyParameter("uid", uid);
		// The same four parameters go to both endpoints; ziti only picks the URL.
		params.addBodyParameter("servicetype", servicetype + "");
		new XutilsPost().doPost(this, ziti ? UrlConstants.ZITIINFO_URL : UrlConstants.SHOPBUSSINESSTIME_URL,
				params, new XutilsPost.IOAuthCallBack() {

					@Override
					public void getIOAuthCallBack(String response) {
						Message msg = Message.parseMessage(response, PlaceOrderActivity.this);
						if (msg == null) {
							return;
						}
						if (msg.getCode() != 0) {
							toast(msg.getMessage());
						} else if (ziti) {
							// The pickup total comes from zitiInfo, so the total is redrawn once
							// it arrives.
							zitiInfo = ZitiInfo.parseZitiInfo(response);
							showTotal();
						} else {
							// A null parse result leaves the screen as it was.
							bussinessInfo = BussinessInfo.parseBussinessInfo(response, servicetype);
							if (bussinessInfo != null) {
								showBussinessInfo();
							}
						}
					}
				});
	}

	/**
	 * 显示下单信息
	 */
	private void showBussinessInfo() {
		// 送货方式
		List<Map<String, String>> shipStyleList = bussinessInfo.getShipStyleList();
		// Both buttons are hidden first, then only those whose id is "1" or "2" are shown again;
		// other ids are ignored.
		if (shipStyleList != null && shipStyleList.size() > 0) {
			btnWaimai.setVisibility(View.GONE);
			btnZiti.setVisibility(View.GONE);
			for (Map<String, String> map : shipStyleList) {
				Button button = "1".equals(map.get("id")) ? btnWaimai : "2".equals(map.get("id")) ? btnZiti : null;
				if (button != null) {
					button.setText(map.get("name"));
					button.setVisibility(View.VISIBLE);
				}
			}
			// The button row appears only when more than one ship style is listed. A list holding
			// only {id:"2"} hides the row, and the next check switches to pickup.
			findViewById(R.id.layout_buttons).setVisibility(shipStyleList.size() > 1 ? View.VISIBLE : View.GONE);
			if (btnWaimai.getVisibility() == View.GONE && btnZiti.getVisibility() == View.VISIBLE) {
				shipstyle = 2;
			}
		}
		// 默认地址
		AddressInfo address = bussinessInfo.getDefaultAddress();
		// A refetch after returning from the address screen does not overwrite an address already
		// chosen.
		if (address != null && "".equals(addressid)) {
			setAddress(address.getAddressid(), address.getName(), address.getPhone(), address.getAddress());
		}
		findViewById(R.id.layout_fapiao).setVisibility(bussinessInfo.getHasPiao() == 1 ? View.VISIBLE : View.GONE);
		// 活动：1，下单立减 2，免配送费 5，餐盒费
		findViewById(R.id.layout_canhefei).setVisibility(View.GONE);
		findViewById(R.id.layout_xiadanlijian).setVisibility(View.GONE);
		hasMian = false;
		List<Map<String, String>> activeList = bussinessInfo.getActiveList();
		if (activeList != null) {
			for (Map<String, String> map : activeList) {
				String type = map.get("type");
				if ("1".equals(type)) {
					setText(R.id.tv_xiadanlijian, "-￥" + map.get("price"));
					findViewById(R.id.layout_xiadanlijian).setVisibility(View.VISIBLE);
				} else if ("2".equals(type)) {
					setText(R.id.tv_mianpeisongfei, "-￥" + map.get("price"));
					hasMian = true;
				} else if ("5".equals(type)) {
					setText(R.id.tv_canhefei, "￥" + map.get("price"));
					findViewById(R.id.layout_canhefei).setVisibility(View.VISIBLE);
				}
			}
		}
		// Reapplies the mode so the free-delivery row follows the new hasMian and a forced pickup
		// mode takes effect.
		changeShipStyle(shipstyle);
	}

	/**
	 * 切换送货方式 1，外卖送餐 2，到店自提
	 */
	private void changeShipStyle(int style) {
		shipstyle = style;
		boolean waimai = style == 1;
		btnWaimai.setBackgroundResource(waimai ? R.drawable.shape_orange : R.drawable.shape_white);
		btnWaimai.setTextColor(getResources().getColor(waimai ? R.color.white : R.color.orange));
		btnZiti.setBackgroundResource(waimai ? R.drawable.shape_white : R.drawable.shape_orange);
		btnZiti.setTextColor(getResources().getColor(waimai ? R.color.orange : R.color.white));
		findViewById(R.id.layout_waisong).setVisibility(waimai ? View.VISIBLE : View.GONE);
		findViewById(R.id.layout_ziti).setVisibility(waimai ? View.GONE : View.VISIBLE);
		// 配送费只有外卖送餐才有
		setText(R.id.tv_peisongfei, "￥" + shopInfo.getShippingfee());
		// The delivery-fee text is always set, but the row shows only for delivery.
		findViewById(R.id.layout_peisongfei).setVisibility(waimai ? View.VISIBLE : View.GONE);
		findViewById(R.id.layout_mianpeisongfei).setVisibility(waimai && hasMian ? View.VISIBLE : View.GONE);
		// Pickup info is fetched once, the first time pickup is chosen without it. Its callback
		// redraws the total.
		if (!waimai && zitiInfo == null) {
			requestInfo(true);
		}
		showTotal();
	}

	/**
	 * 显示合计金额
	 */
	private void showTotal() {
		String amount;
		// A voucher takes precedence. For example, ticketid "12" with shipstyle 2 shows
		// takeamount. Without a voucher, a total that has not loaded yet shows as empty text.
		if (!"0".equals(ticketid)) {
			amount = shipstyle == 1 ? deliveryamount : takeamount;
		} else if (shipstyle == 1) {
			amount = bussinessInfo != null ? bussinessInfo.getOrderamount() : null;
		} else {
			amount = zitiInfo != null ? zitiInfo.getOrderamount() : null;
		}
		tvTotal.setText(amount != null ? "共 ￥" + amount : "");
	}

	/**
	 * 显示送餐地址
	 */
	private void setAddress(String id, String name, String phone, String address) {
		addressid = id;
		setText(R.id.tv_phone, name + "  " + phone);
		setText(R.id.tv_address, address);
		findViewById(R.id.tv_phone).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_address).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_addaddress).setVisibility(View.GONE);
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 对话框的选项，未获取时为null；支付方式、送餐日期和时间、外卖的自提时间来自下单信息，其他来自自提信息
	 */
	private List<? extends Map<String, ?>> getOptions(int tag) {
		// Tags 1 to 3, and tag 4 when servicetype is 1, read bussinessInfo; every other tag reads
		// zitiInfo. For example, tag 4 with servicetype 2 returns null until pickup info is
		// loaded.
		if (tag <= 3 || (tag == 4 && servicetype == 1) ? bussinessInfo == null : zitiInfo == null) {
			return null;
		}
		switch (tag) {
		case 1:
			return bussinessInfo.getPayStyleList();
		case 2:
			// When servicetype is not 1, times are nested under the chosen date (tag 3 for
			// delivery, tag 10 for pickup); otherwise one flat send-time list is used.
			return servicetype == 1 ? bussinessInfo.getSendTimeList()
					: getTimeList(bussinessInfo.getDateList(), positions.get(3, -1));
		case 3:
			return bussinessInfo.getDateList();
		case 4:
			return servicetype == 1 ? bussinessInfo.getSendTimeList()
					: getTimeList(zitiInfo.getDateList(), positions.get(10, -1));
		case 5:
			return zitiInfo.getQuyuList();
		case 6:
			List<List<Map<String, String>>> zitidianList = zitiInfo.getZitidianList();
			int quyu = positions.get(5, -1);
			// quyu is the chosen region's position, which selects that region's list of pickup
			// points. onClick opens tag 6 only after a region is chosen.
			return zitidianList != null && quyu < zitidianList.size() ? zitidianList.get(quyu) : null;
		default:
			// Tag 10 and any other unlisted tag fall here, returning the pickup dates.
			return zitiInfo.getDateList();
		}
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, String>> getTimeList(List<Map<String, Object>> dateList, int datePosition) {
		// Each date entry carries its own "time" list under the key "time".
		return (List<Map<String, String>>) dateList.get(datePosition).get("time");
	}

	/**
	 * 选择的项的值，未选择时为""
	 */
	private String getChoice(int tag, String key) {
		int position = positions.get(tag, -1);
		// -1 marks "not chosen" and yields "". Otherwise the value is read from the current option
		// list at the stored position.
		return position == -1 ? "" : (String) getOptions(tag).get(position).get(key);
	}

	/**
	 * 打开选择对话框
	 */
	private void showPicker(int tag) {
		List<?> list = getOptions(tag);
		if (list == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("tag", tag);
		// The current position, or -1, is passed so the dialog can mark it.
		bundle.putInt("position", positions.get(tag, -1));
		bundle.putSerializable("list", (Serializable) list);
		// The request code encodes the tag. Tag 6 gives 206, and onActivityResult subtracts
		// REQUEST_DIALOG to recover it.
		startActivityForResult(new Intent(this, MyDialogActivity.class).putExtras(bundle), REQUEST_DIALOG + tag);
	}

	/**
	 * 记下选择并显示，position为-1时清空
	 */
	private void setChoice(int tag, int position) {
		// The position is stored first because getChoice reads it back from positions.
		positions.put(tag, position);
		// Time entries are labelled by "name" when servicetype is 1 and by "showtime" otherwise.
		String time = servicetype == 1 ? "name" : "showtime";
		switch (tag) {
		case 1:
			setText(R.id.tv_zhifufangshi, getChoice(tag, "name"));
			break;
		case 2:
			setText(R.id.tv_songcanshijian, getChoice(tag, time));
			break;
		case 3:
			setText(R.id.tv_songcanriqi, getChoice(tag, "date"));
			break;
		case 4:
			setText(R.id.tv_zitishijian, getChoice(tag, time));
			break;
		case 5:
			setText(R.id.tv_zitiquyu, getChoice(tag, "districtname"));
			break;
		case 6:
			setText(R.id.tv_zitidian, getChoice(tag, "zitiname"));
			break;
		case 10:
			setText(R.id.tv_zitiriqi, getChoice(tag, "date"));
			break;
		}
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
			startActivityForResult(new Intent(this, MyAddressActivity.class).putExtra("tag", 1), REQUEST_ADDRESS);
			break;
		case R.id.layout_zhifufangshi:
			showPicker(1);
			break;
		case R.id.layout_songcanshijian:
			// Requires a delivery date first only when servicetype is not 1 and business info has
			// loaded.
			if (bussinessInfo != null && servicetype != 1 && positions.get(3, -1) == -1) {
				toast("请先选择送餐日期");
			} else {
				showPicker(2);
			}
			break;
		case R.id.layout_songcanriqi:
			showPicker(3);
			break;
		case R.id.layout_zitishijian:
			// When servicetype is not 1, a pickup date must be chosen first, whether or not pickup
			// info has loaded.
			if (servicetype != 1 && positions.get(10, -1) == -1) {
				toast("请先选择自提日期");
			} else {
				showPicker(4);
			}
			break;
		case R.id.layout_zitiquyu:
			showPicker(5);
			break;
		case R.id.layout_zitidian:
			if (positions.get(5, -1) == -1) {
				toast("请先选择自提区域");
			} else {
				showPicker(6);
			}
			break;
		case R.id.layout_zitiriqi:
			showPicker(10);
			break;
		case R.id.layout_songcanbeizhu:
			startActivityForResult(new Intent(this, RemarkActivity.class).putExtra("remark", remark), REQUEST_REMARK);
			break;
		case R.id.layout_daijinquan:
			startActivityForResult(new Intent(this, MyVoucherActivity.class).putExtra("tag", 1)
					.putExtra("sessionid", sessionid), REQUEST_VOUCHER);
			break;
		case R.id.tv_makesure:
			requestTakeOrder();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The UnionPay result is checked before resultCode, and a null Intent counts as cancelled.
		// The order list opens whatever the outcome.
		if (requestCode == REQUEST_UPPAY) {
			OnlinePay.showUnionPayResult(this, data != null ? data.getStringExtra("pay_result") : null);
			goOrderList();
			return;
		}
		// From here on, data is used as non-null for OK results.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_ADDRESS:
			// "2" applies the returned address directly. Any other value refetches business info,
			// which changes the address only if none was chosen.
			if ("2".equals(data.getStringExtra("needRefresh"))) {
				setAddress(data.getStringExtra("addressid"), data.getStringExtra("name"),
						data.getStringExtra("phone"), data.getStringExtra("address"));
			} else {
				// 地址列表可能已修改，重新获取默认地址
				requestInfo(false);
			}
			break;
		case REQUEST_REMARK:
			remark = data.getStringExtra("remarkString");
			setText(R.id.tv_songcanbeizhu, remark);
			break;
		case REQUEST_VOUCHER:
			// Type "1" applies the voucher and its recomputed amounts; any other type drops it.
			if ("1".equals(data.getStringExtra("type"))) {
				ticketid = data.getStringExtra("ticketid");
				deliveryamount = data.getStringExtra("deliveryamount");
				takeamount = data.getStringExtra("takeamount");
				setText(R.id.tv_quannumber, "-￥" + data.getStringExtra("ticketvalue"));
			} else {
				// 不使用代金券
				ticketid = "0";
				setText(R.id.tv_quannumber, "不使用");
			}
			showTotal();
			break;
		default:
			// Dialog results land here. For example, request code 205 gives tag 5, the region.
			int tag = requestCode - REQUEST_DIALOG;
			int position = data.getIntExtra("position", -1);
			// 日期或区域改变，重新选择时间或自提点
			int next = tag == 3 ? 2 : tag == 10 ? 4 : tag == 5 ? 6 : 0;
			if (next != 0 && position != positions.get(tag, -1)) {
				setChoice(next, -1);
			}
			setChoice(tag, position);
			break;
		}
	}

	/**
	 * 提交订单
	 */
	private void requestTakeOrder() {
		// Nothing is sent until business info has loaded.
		if (bussinessInfo == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("sessionid", sessionid);
		params.addBodyParameter("shopid", shopInfo.getShopid());
		params.addBodyParameter("servicetype", servicetype + "");
		params.addBodyParameter("shipstyle", shipstyle + "");
		// An empty string is sent when no pay style has been chosen.
		params.addBodyParameter("paystyle", getChoice(1, "id"));
		if (shipstyle == 1) {
			// Delivery sends only the address id. Pickup sends the typed name and phone plus the
			// chosen region and point ids.
			params.addBodyParameter("addressid", addressid);
		} else {
			params.addBodyParameter("name", ((EditText) findViewById(R.id.et_name)).getText().toString().trim());
			params.addBodyParameter("phone", ((EditText) findViewById(R.id.et_phone)).getText().toString().trim());
			params.addBodyParameter("districtid", getChoice(5, "districtid"));
			params.addBodyParameter("zitiid", getChoice(6, "zitiid"));
		}
		// 外卖的时间为id，其他为日期和addtime
		params.addBodyParameter("senddate", getChoice(shipstyle == 1 ? 3 : 10, "date"));
		// Delivery reads date tag 3 and time tag 2; pickup reads tags 10 and 4. The time key is
		// "id" when servicetype is 1 and "addtime" otherwise.
		params.addBodyParameter("sendtime", getChoice(shipstyle == 1 ? 2 : 4, servicetype == 1 ? "id" : "addtime"));
		params.addBodyParameter("remark", remark);
		params.addBodyParameter("ticketid", ticketid);
		// An unchecked invoice box sends an empty title.
		params.addBodyParameter("piao", cbFapiao.isChecked() ? etFapiaotou.getText().toString().trim() : "");
		new XutilsPost().doPost(this, UrlConstants.TAKEORDER_URL, params, new XutilsPost.IOAuthCallBack() {

			@Override
			public void getIOAuthCallBack(String response) {
				Message msg = Message.parseMessage(response, PlaceOrderActivity.this);
				if (msg == null) {
					return;
				}
				if (msg.getCode() != 0) {
					toast(msg.getMessage());
				} else if (!OnlinePay.pay(PlaceOrderActivity.this, response, true, new Runnable() {
					@Override
					public void run() {
						goOrderList();
					}
				})) {
					// 货到付款
					toast(msg.getMessage());
					// false means the pay type is neither Alipay nor UnionPay, so the server
					// message is shown and the order list opens at once.
					goOrderList();
				}
			}
		});
	}

	/**
	 * 打开订单列表：回到TableHostActivity并切换到订单标签
	 */
	private void goOrderList() {
		// CLEAR_TOP with SINGLE_TOP brings the existing host to the front and removes the
		// activities above it.
		startActivity(new Intent(this, TableHostActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		// tabHost is static and may be null. When it is set, checking the order radio button in
		// the host's layout selects the order tab.
		if (TableHostActivity.tabHost != null) {
			// 单选按钮在TableHostActivity的布局里
			Activity host = (Activity) TableHostActivity.tabHost.getContext();
			((RadioButton) host.findViewById(R.id.main_tab_myExam)).setChecked(true);
		}
		// Closes this screen so back navigation does not return to the finished checkout.
		finish();
	}
}
