/*
 * Shows one shop's goods as a class list beside a sectioned goods list, tracks what the user
 * picks, and submits the picks to start an order. onCreate reads the shop from the intent, builds
 * the views, then loads the goods classes from the server into both adapters. Plus and minus taps
 * reach this activity either as handler messages from the adapters or as clicks in the big-picture
 * popup. Every path updates the same shared state: per-item and per-class buy counts, totalNumber,
 * totalPrice, shopCarMap and the cart, price and submit views. Submitting requires a stored uid
 * and goes to PlaceOrderActivity with the server's session id.
 */
package com.zalmenia.kuaihaowei.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.adapter.CarAdapter;
import com.zalmenia.kuaihaowei.adapter.ClassAdapter;
import com.zalmenia.kuaihaowei.adapter.GoodsAdapter;
import com.zalmenia.kuaihaowei.entity.CarInfo;
import com.zalmenia.kuaihaowei.entity.GoodsClass;
import com.zalmenia.kuaihaowei.entity.GoodsInfo;
import com.zalmenia.kuaihaowei.entity.ShopInfo;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.zalmenia.kuaihaowei.views.PinnedSectionListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for its own buttons and popup, item listener for the class list, and
 * scroll listener for the goods list, so the two lists stay in step.
 */
public class GoodsActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	private ListView classListView;
	private PinnedSectionListView goodsListView;
	private ClassAdapter classAdapter;
	private GoodsAdapter goodsAdapter;
	private BitmapUtils bitmapUtils;

	/**
	 * Index of the goods class and of the item within it for the last adapter message; the popup
	 * and its plus/minus clicks read these instead of taking their own arguments.
	 */
	private int sectionPosition;
	private int myPosition;

	private ShopInfo shopInfo;
	/**
	 * Filled only by the goods request callback; it stays null until a successful response
	 * arrives.
	 */
	private List<GoodsClass> classList;

	private PopupWindow bigpicPopupWindow;
	/**
	 * The popup's count text and minus icon are kept as fields because onClick changes them after
	 * showBigPicPopupWindow has returned.
	 */
	private TextView tvNum;
	private ImageView ivJian;

	private LinearLayout carLayout;
	private ListView carListView;
	private View bg1;
	private View bg2;
	private ImageView ivShoppingCar;
	private TextView tvYuan;
	/**
	 * Cart keyed by goods id; each value holds the item and its class and item positions, and an
	 * entry is removed once its count drops to zero.
	 */
	private Map<String, CarInfo> shopCarMap = new HashMap<String, CarInfo>();
	/**
	 * Undiscounted sum of item prices times counts; discounted figures are always derived from it
	 * by multiplying by zhekou.
	 */
	private double totalPrice = 0;
	private TextView tvTotalPrice;
	private TextView tvSubmit;
	private CarAdapter carAdapter;
	private TextView tv_yuanjia;
	private TextView tv_zhekou;
	private TextView tv_zhekoujia;
	private RelativeLayout layout_zhekoutiao;
	/**
	 * Price multiplier from the shop, such as 0.8; 1 means no discount, which hides the discount
	 * strip.
	 */
	private double zhekou = 1;
	/**
	 * Minimum undiscounted total before ordering is allowed, compared with totalPrice on every
	 * count change.
	 */
	private double qisongfei;
	/**
	 * Total units in the cart across all goods; it drives the badge and the empty-cart checks.
	 */
	private int totalNumber = 0;

	/**
	 * Receives plus, minus and picture taps sent from GoodsAdapter and, since it is also passed to
	 * CarAdapter, possibly from the cart list too. It runs on the thread that created the
	 * activity, so it may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Positions are saved before the switch so the picture case, and later popup clicks,
			// act on the item that sent the message.
			sectionPosition = bundle.getInt("sectionPosition");
			myPosition = bundle.getInt("myPosition");
			switch (msg.what) {
			case GoodsAdapter.MESSAGEWHAT_JIAN:
				// 商品数量减少
				GoodsClass delgoodsClass = classList.get(sectionPosition);
				GoodsInfo delgoods = delgoodsClass.getGoodsList().get(
						myPosition);
				// The item count and its class count move together, so the class list badge
				// matches the sum of its items.
				delgoods.setBuyNumber(delgoods.getBuyNumber() - 1);
				delgoodsClass.setBuyNumber(delgoodsClass.getBuyNumber() - 1);
				classAdapter.notifyDataSetChanged();
				goodsAdapter.notifyDataSetChanged();
				totalNumber--;
				tvYuan.setText(String.valueOf(totalNumber));
				tvYuan.setVisibility(totalNumber > 0 ? View.VISIBLE : View.GONE);
				// Removes one unit's price; with items at 5.5 and 3, a total of 8.5 drops to 3
				// when the 5.5 item is removed.
				totalPrice -= Double.parseDouble(delgoods.getGoodsPrice());
				// Only an open shop updates the button; a closed shop keeps the disabled state set
				// in initViews. With a minimum of 20, a total of 18.5 shows "20元起送" disabled and
				// 21 enables "选好了"; the cast drops decimals, so 15.5 is shown as 15.
				if (shopInfo.getOnbussiness().equals("1")) {
					if (totalPrice >= qisongfei) {
						tvSubmit.setBackgroundColor(getResources().getColor(
								R.color.orange));
						tvSubmit.setTextSize(16.0f);
						tvSubmit.setText("选好了");
						tvSubmit.setEnabled(true);
					} else {
						tvSubmit.setBackgroundColor(getResources().getColor(
								R.color.black2));
						tvSubmit.setTextSize(14.0f);
						tvSubmit.setText((int) qisongfei + "元起送");
						tvSubmit.setEnabled(false);
					}
				}
				tvTotalPrice.setText(totalNumber > 0 ? "共 ￥"
						+ formatPrice(totalPrice * zhekou) : "购物车是空的");
				// Original price rounded to two places, for example 12.3456 becomes 1234.56,
				// rounds to 1235 and shows 12.35.
				tv_yuanjia.setText("￥" + Math.round(totalPrice * 100) / 100.0);
				tv_zhekoujia.setText("￥" + formatPrice(totalPrice * zhekou));
				// A new CarInfo replaces the entry while units remain; at zero the goods id is
				// dropped so it is neither listed nor sent in the order.
				if (delgoods.getBuyNumber() != 0) {
					shopCarMap
							.put(delgoods.getGoodsid(), new CarInfo(
									sectionPosition, myPosition, delgoods));
				} else {
					shopCarMap.remove(delgoods.getGoodsid());
				}
				// Hides the cart panel once the last unit is gone.
				if (shopCarMap.size() == 0 && totalNumber == 0) {
					carLayout.setVisibility(View.GONE);
				}
				// The cart adapter is refreshed only while the panel is showing; showCarList
				// reloads it from shopCarMap on each opening.
				if (carLayout.getVisibility() == View.VISIBLE) {
					carAdapter.setData(shopCarMap);
					carAdapter.notifyDataSetChanged();
				}
				break;
			// Opens the popup for the item whose positions were just stored above.
			case GoodsAdapter.MESSAGEWHAT_TU:
				showBigPicPopupWindow();
				break;
			case GoodsAdapter.MESSAGEWHAT_JIA:
				// 商品数量增加
				GoodsClass goodsClass = classList.get(sectionPosition);
				GoodsInfo goods = goodsClass.getGoodsList().get(myPosition);
				goods.setBuyNumber(goods.getBuyNumber() + 1);
				goodsClass.setBuyNumber(goodsClass.getBuyNumber() + 1);
				classAdapter.notifyDataSetChanged();
				goodsAdapter.notifyDataSetChanged();
				totalNumber++;
				tvYuan.setText(String.valueOf(totalNumber));
				tvYuan.setVisibility(View.VISIBLE);
				// Adds one unit's price parsed from the item's price string; a non-numeric price
				// would throw NumberFormatException here.
				totalPrice += Double.parseDouble(goods.getGoodsPrice());
				if (shopInfo.getOnbussiness().equals("1")) {
					if (totalPrice >= qisongfei) {
						tvSubmit.setBackgroundColor(getResources().getColor(
								R.color.orange));
						tvSubmit.setTextSize(16.0f);
						tvSubmit.setText("选好了");
						tvSubmit.setEnabled(true);
					} else {
						tvSubmit.setBackgroundColor(getResources().getColor(
								R.color.black2));
						tvSubmit.setTextSize(14.0f);
						tvSubmit.setText((int) qisongfei + "元起送");
						tvSubmit.setEnabled(false);
					}
				}
				tvTotalPrice.setText(totalNumber > 0 ? "共 ￥"
						+ formatPrice(totalPrice * zhekou) : "购物车是空的");
				// Put overwrites any entry for the same goods id, so one id never appears twice in
				// the cart.
				shopCarMap.put(goods.getGoodsid(), new CarInfo(sectionPosition,
						myPosition, goods));
				if (carLayout.getVisibility() == View.VISIBLE) {
					carAdapter.setData(shopCarMap);
					carAdapter.notifyDataSetChanged();
				}
				tv_yuanjia.setText("￥" + Math.round(totalPrice * 100) / 100.0);
				tv_zhekoujia.setText("￥" + formatPrice(totalPrice * zhekou));

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a full-screen popup with the big picture, name, price and count of the item at
	 * sectionPosition and myPosition. Its plus and minus icons are routed to onClick, which
	 * changes that same item.
	 */
	private void showBigPicPopupWindow() {
		View view = getLayoutInflater().inflate(R.layout.popupwindow_bigpic,
				null);
		GoodsInfo goodsInfo = classList.get(sectionPosition).getGoodsList()
				.get(myPosition);
		TextView tvName = (TextView) view
				.findViewById(R.id.tv_pop_goodsname);
		tvNum = (TextView) view.findViewById(R.id.tv_pop_goodsnum);
		TextView tvPrice = (TextView) view.findViewById(R.id.tv_pop_price);
		ImageView ivBigpic = (ImageView) view
				.findViewById(R.id.iv_pop_goodsbigpic);
		ImageView ivJia = (ImageView) view.findViewById(R.id.iv_pop_jiahao);
		ivJian = (ImageView) view.findViewById(R.id.iv_pop_jianhao);
		Button btnClose = (Button) view.findViewById(R.id.btn_closewindow);

		// Loads the big picture asynchronously through xUtils BitmapUtils.
		bitmapUtils.display(ivBigpic, goodsInfo.getGoodsBigPic());

		tvName.setText(goodsInfo.getGoodsName());
		tvPrice.setText("￥" + goodsInfo.getGoodsPrice());
		// Soldout 0 shows the minus icon and count only when at least one unit is picked; 1 hides
		// both buttons and shows "卖完了" instead of a count; other values leave the layout as
		// inflated.
		switch (goodsInfo.getSoldout()) {
		case 0:
			// 在售
			tvNum.setText(goodsInfo.getBuyNumber() + "");
			if (goodsInfo.getBuyNumber() > 0) {
				ivJian.setVisibility(View.VISIBLE);
				tvNum.setVisibility(View.VISIBLE);
			} else {
				ivJian.setVisibility(View.GONE);
				tvNum.setVisibility(View.GONE);
			}
			break;
		case 1:
			// 售完
			ivJia.setVisibility(View.GONE);
			ivJian.setVisibility(View.GONE);
			tvNum.setText("卖完了");
			tvNum.setTextColor(context.getResources().getColor(R.color.orange));
			tvNum.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// A closed shop cannot add items, so the plus icon is hidden whatever the sold-out state.
		if (!shopInfo.getOnbussiness().equals("1")) {
			ivJia.setVisibility(View.GONE);
		}
		ivJia.setOnClickListener(this);
		ivJian.setOnClickListener(this);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bigpicPopupWindow.dismiss();
			}
		});
		View v = view.findViewById(R.id.paddingview);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bigpicPopupWindow != null) {
					bigpicPopupWindow.dismiss();
				}
			}
		});
		// Focusable and full screen; the padding view around the content acts as a tap-to-close
		// area.
		bigpicPopupWindow = new PopupWindow(view,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
		bigpicPopupWindow.setOutsideTouchable(true);
		// Setting a background drawable allows outside touches and the back key to dismiss this
		// focusable popup on older platform releases.
		bigpicPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		bigpicPopupWindow.showAtLocation((View) findViewById(R.id.parent),
				Gravity.BOTTOM, 0, 0);
		bigpicPopupWindow.update();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires a serializable ShopInfo under "shopInfo"; the discount and minimum are read
		// before initViews because it uses both.
		shopInfo = (ShopInfo) getIntent().getExtras()
				.getSerializable("shopInfo");
		zhekou = shopInfo.getDiscountpercent();
		// The minimum arrives as a string and is parsed once here.
		qisongfei = Double.parseDouble(shopInfo.getSendupPrice());
		setContentView(R.layout.activity_goods);
		// Views must exist before requesting goods, since the callback sets adapters on the two
		// list views.
		initViews();
		requestGoodsList();
	}

	private void initViews() {
		bitmapUtils = new BitmapUtils(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setTextColor(getResources().getColor(R.color.txt_title));
		tvTitle.setText(shopInfo.getShopName());
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.title_bg);
		layout.setBackgroundColor(getResources().getColor(R.color.white));
		Button btnBack = (Button) findViewById(R.id.bt_left);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		carLayout = (LinearLayout) findViewById(R.id.layout_carlist);
		carLayout.setVisibility(View.GONE);
		bg1 = findViewById(R.id.bg1);
		bg1.setOnClickListener(this);
		bg2 = findViewById(R.id.bg2);
		bg2.setOnClickListener(this);
		ivShoppingCar = (ImageView) findViewById(R.id.che);
		ivShoppingCar.setOnClickListener(this);
		tvYuan = (TextView) findViewById(R.id.yuan);
		tvYuan.setVisibility(View.GONE);
		tvSubmit = (TextView) findViewById(R.id.tv_makesure);
		tvSubmit.setOnClickListener(this);
		// Open shops start with the minimum-price label; closed shops get "休息中" disabled, and
		// later count changes leave that state as it is.
		if (shopInfo.getOnbussiness().equals("1")) {
			// With a zero minimum the button keeps its layout state, since any total meets a zero
			// threshold.
			if (qisongfei != 0) {
				tvSubmit.setBackgroundColor(getResources().getColor(
						R.color.black2));
				tvSubmit.setTextSize(14.0f);
				tvSubmit.setText((int) qisongfei + "元起送");
				tvSubmit.setEnabled(false);
			}
		} else {
			tvSubmit.setBackgroundColor(getResources()
					.getColor(R.color.black2));
			tvSubmit.setText("休息中");
			tvSubmit.setEnabled(false);
		}
		tvTotalPrice = (TextView) findViewById(R.id.tv_countprice);
		tvTotalPrice.setText(totalNumber > 0 ? "共 ￥"
				+ formatPrice(totalPrice * zhekou) : "购物车是空的");
		carListView = (ListView) findViewById(R.id.lv_carlist);
		Button btnRight = (Button) findViewById(R.id.bt_right_txt);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("商户详情");
		btnRight.setTextColor(getResources().getColor(R.color.orange));
		btnRight.setOnClickListener(this);
		classListView = (ListView) findViewById(R.id.lv_goodsclass);
		goodsListView = (PinnedSectionListView) findViewById(R.id.lv_goods);
		layout_zhekoutiao = (RelativeLayout) findViewById(R.id.layout_zhekoutiao);
		// Without a discount the strip is hidden and the cart list is pinned to the parent's
		// bottom to take the strip's place.
		if (zhekou == 1) {
			layout_zhekoutiao.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) carListView.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			layout_zhekoutiao.setVisibility(View.VISIBLE);
		}
		tv_yuanjia = (TextView) findViewById(R.id.tv_yuanjia);
		tv_zhekou = (TextView) findViewById(R.id.tv_zhekou);
		// Converts the multiplier to the tenths notation, so 0.85 shows as 8.5.
		tv_zhekou.setText("折扣价(" + (zhekou * 10) + "折):");
		tv_zhekoujia = (TextView) findViewById(R.id.tv_zhekoujia);
	}

	/**
	 * Posts servicetype and shop id to fetch goods grouped by class; a non-zero code shows the
	 * server message as a toast.
	 */
	private void requestGoodsList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("servicetype", servicetype + "");
		params.addBodyParameter("shopid", shopInfo.getShopid());
		new XutilsPost().doPost(this,
				"http://shop.example/app/testserver/getshopgoods.php", params,
				new XutilsPost.IOAuthCallBack() {

					@Override
					public void getIOAuthCallBack(String response) {
						com.zalmenia.kuaihaowei.entity.Message msg = com.zalmenia.kuaihaowei.entity.Message
								.parseMessage(response, GoodsActivity.this);
						if (msg == null) {
							return;
						}
						// parseMessage returning null ends the callback with no UI change.
						if (msg.getCode() == 0) {
							classList = GoodsClass.parseGoodsClass(response);
							// An empty or unparsable list leaves both adapters unset, so the lists
							// stay blank.
							if (classList != null && classList.size() > 0) {
								// 创建适配器
								classAdapter = new ClassAdapter(classList,
										GoodsActivity.this);
								classListView.setAdapter(classAdapter);
								classListView.setOnItemClickListener(GoodsActivity.this);
								// The goods adapter gets the handler and the business flag so it
								// can post plus, minus and picture messages back here.
								goodsAdapter = new GoodsAdapter(classList,
										GoodsActivity.this, handler,
										shopInfo.getOnbussiness());
								goodsListView.setAdapter(goodsAdapter);
								goodsListView.setOnScrollListener(GoodsActivity.this);
							}

						} else {
							Toast.makeText(GoodsActivity.this,
									msg.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}

					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_left:
			finish();
			break;
		// Reached only when the button is enabled, that is, when the shop is open and the minimum
		// is met, or when the minimum is zero.
		case R.id.tv_makesure:
			goXiadan();
			break;
		// Both dimmed backgrounds close the cart panel when tapped.
		case R.id.bg1:
			if (carLayout.getVisibility() == View.VISIBLE) {

				carLayout.setVisibility(View.GONE);
			}

			break;
		case R.id.bg2:
			if (carLayout.getVisibility() == View.VISIBLE) {

				carLayout.setVisibility(View.GONE);
			}

			break;
		// Opening the cart with no units shows a toast instead of an empty panel.
		case R.id.che:
			if (totalNumber == 0) {
				Toast.makeText(GoodsActivity.this, "购物车是空的", Toast.LENGTH_SHORT)
						.show();
			} else {

				showCarList();
			}
			break;
		// Popup plus: the same bookkeeping as the handler's plus case, with the popup's count and
		// minus icon also updated.
		case R.id.iv_pop_jiahao:
			// 商品数量增加
			GoodsClass goodsClass1 = classList.get(sectionPosition);
			GoodsInfo goodsInfo1 = goodsClass1.getGoodsList().get(myPosition);
			goodsInfo1.setBuyNumber(goodsInfo1.getBuyNumber() + 1);
			goodsClass1.setBuyNumber(goodsClass1.getBuyNumber() + 1);
			// The cart panel and its price lines are not touched here; showCarList recomputes them
			// when the panel is opened again.
			tvNum.setText(goodsInfo1.getBuyNumber() + "");
			ivJian.setVisibility(View.VISIBLE);
			tvNum.setVisibility(View.VISIBLE);
			classAdapter.notifyDataSetChanged();
			goodsAdapter.notifyDataSetChanged();
			totalNumber++;
			tvYuan.setText(String.valueOf(totalNumber));
			tvYuan.setVisibility(View.VISIBLE);
			totalPrice += Double.parseDouble(goodsInfo1.getGoodsPrice());
			if (shopInfo.getOnbussiness().equals("1")) {
				if (totalPrice >= qisongfei) {
					tvSubmit.setBackgroundColor(getResources().getColor(
							R.color.orange));
					tvSubmit.setTextSize(16.0f);
					tvSubmit.setText("选好了");
					tvSubmit.setEnabled(true);
				} else {
					tvSubmit.setBackgroundColor(getResources().getColor(
							R.color.black2));
					tvSubmit.setTextSize(14.0f);
					tvSubmit.setText((int) qisongfei + "元起送");
					tvSubmit.setEnabled(false);
				}
			}
			tvTotalPrice.setText(totalNumber > 0 ? "共 ￥"
					+ formatPrice(totalPrice * zhekou) : "购物车是空的");
			shopCarMap.put(goodsInfo1.getGoodsid(), new CarInfo(sectionPosition,
					myPosition, goodsInfo1));
			break;
		// Popup minus: at zero the count and minus icon hide, matching the state shown for an
		// unpicked item.
		case R.id.iv_pop_jianhao:
			// 商品数量减少
			GoodsClass goodsClass2 = classList.get(sectionPosition);
			GoodsInfo goodsInfo2 = goodsClass2.getGoodsList().get(myPosition);
			goodsInfo2.setBuyNumber(goodsInfo2.getBuyNumber() - 1);
			goodsClass2.setBuyNumber(goodsClass2.getBuyNumber() - 1);
			int buyNumber = goodsInfo2.getBuyNumber();
			tvNum.setText(buyNumber + "");
			if (buyNumber == 0) {
				tvNum.setVisibility(View.GONE);
				ivJian.setVisibility(View.GONE);
			}
			classAdapter.notifyDataSetChanged();
			goodsAdapter.notifyDataSetChanged();
			totalNumber--;
			tvYuan.setText(String.valueOf(totalNumber));
			tvYuan.setVisibility(totalNumber > 0 ? View.VISIBLE : View.GONE);
			totalPrice -= Double.parseDouble(goodsInfo2.getGoodsPrice());
			if (shopInfo.getOnbussiness().equals("1")) {
				if (totalPrice >= qisongfei) {
					tvSubmit.setBackgroundColor(getResources().getColor(
							R.color.orange));
					tvSubmit.setTextSize(16.0f);
					tvSubmit.setText("选好了");
					tvSubmit.setEnabled(true);
				} else {
					tvSubmit.setBackgroundColor(getResources().getColor(
							R.color.black2));
					tvSubmit.setTextSize(14.0f);
					tvSubmit.setText((int) qisongfei + "元起送");
					tvSubmit.setEnabled(false);
				}
			}
			tvTotalPrice.setText(totalNumber > 0 ? "共 ￥"
					+ formatPrice(totalPrice * zhekou) : "购物车是空的");
			// Keeps shopCarMap consistent with the item count, removing the goods id at zero.
			if (goodsInfo2.getBuyNumber() != 0) {
				shopCarMap.put(goodsInfo2.getGoodsid(), new CarInfo(
						sectionPosition, myPosition, goodsInfo2));
			} else {
				shopCarMap.remove(goodsInfo2.getGoodsid());
			}

			break;
		case R.id.bt_right_txt:
			// 商户详情
			startActivity(new Intent(this, ShopDetailActivity.class).putExtra(
					"shopid", shopInfo.getShopid()));
			break;
		}
	}

	/**
	 * Checks for a non-empty cart, then for a stored uid; without one the user is sent to login
	 * and nothing is submitted.
	 */
	private void goXiadan() {
		if (totalNumber == 0) {
			Toast.makeText(GoodsActivity.this, "购物车是空的", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 去下单
			SharedPreferences sp = getSharedPreferences("user",
					Context.MODE_PRIVATE);
			// Reads uid from the private "user" preferences; absence is the only not-logged-in
			// signal checked.
			String uid = sp.getString("uid", null);
			if (uid == null) {
				Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				requestAddCar(uid);
			}
		}
	}

	/**
	 * Sends the cart to the server; on success the reply's "result" field is itself a JSON string
	 * whose "sessionid" is passed with the shop and cart to PlaceOrderActivity.
	 */
	private void requestAddCar(String uid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("goodsarr", getGoodsArray());
		params.addBodyParameter("servicetype", servicetype + "");
		params.addBodyParameter("shopid", shopInfo.getShopid());
		new XutilsPost().doPost(this,
				"http://shop.example/app/testserver/addcart.php",
				params, new XutilsPost.IOAuthCallBack() {

					@Override
					public void getIOAuthCallBack(String response) {
						com.zalmenia.kuaihaowei.entity.Message msg = com.zalmenia.kuaihaowei.entity.Message
								.parseMessage(response, GoodsActivity.this);
						if (msg == null) {
							return;
						}
						if (msg.getCode() == 0) {
							try {
								// Parses twice because "result" is read as a string and then
								// parsed as its own object; a missing key ends in the catch with
								// no navigation.
								JSONObject object = new JSONObject(response);
								String result = object.getString("result");
								object = new JSONObject(result);
								String sessionid = object
										.getString("sessionid");
								Intent intent = new Intent(GoodsActivity.this,
										PlaceOrderActivity.class);
								Bundle b = new Bundle();
								b.putSerializable("shopInfo", shopInfo);
								b.putString("sessionid",
										sessionid);
								// HashMap is Serializable, which makes the cast valid for the
								// bundle.
								b.putSerializable("shopCarMap",
										(Serializable) shopCarMap);
								intent.putExtras(b);
								startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(GoodsActivity.this,
									msg.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Turns the cart into a JSON array string such as [{"goodid":"12","goodcount":"2"}], one
	 * object per goods id with its count as a string.
	 */
	private String getGoodsArray() {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject object = null;
		try {
			for (Map.Entry<String, CarInfo> entry : shopCarMap.entrySet()) {
				object = new JSONObject();
				object.put("goodid", entry.getValue().getGoodsInfo()
						.getGoodsid());
				object.put("goodcount",
						String.valueOf(entry.getValue().getGoodsInfo()
								.getBuyNumber()));
				list.add(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Built outside the try, so an exception mid-loop still returns the objects made before
		// it.
		JSONArray array = new JSONArray(list);
		return array.toString();
	}

	/**
	 * Refreshes both price lines, then shows the cart panel, creating the cart adapter on first
	 * use and reloading its data afterwards.
	 */
	private void showCarList() {
		tv_yuanjia.setText("￥" + Math.round(totalPrice * 100) / 100.0);
		tv_zhekoujia.setText("￥" + formatPrice(totalPrice * zhekou));
		if (carAdapter == null) {
			carAdapter = new CarAdapter(GoodsActivity.this, shopCarMap, handler);
			carListView.setAdapter(carAdapter);
			carLayout.setVisibility(View.VISIBLE);
		} else {
			carLayout.setVisibility(View.VISIBLE);
			carAdapter.setData(shopCarMap);
			carAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Class index last highlighted by scrolling; it starts at 0 so the first class is treated as
	 * already selected.
	 */
	private int oldselection;


	/**
	 * Highlights the tapped class and jumps the goods list to that class's header row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		classAdapter.setSelectPosition(position);
		classAdapter.notifyDataSetChanged();
		// Counts rows before the class, one header plus its goods for each earlier class; with
		// classes of 3 and 2 goods, position 2 gives 4 + 3 = 7.
		int sectionnum = 0;
		for (int i = 0; i < position; i++) {
			sectionnum += classList.get(i).getGoodsList().size() + 1;
		}
		goodsListView.setSelection(sectionnum);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Maps the first visible row to its class through the adapter's item, so the highlight
		// follows scrolling.
		GoodsAdapter.Item item = (GoodsAdapter.Item) goodsAdapter.getItem(firstVisibleItem);
		// Refreshes the class list only when the class changes, not on every scroll frame.
		if (item.sectionPosition != oldselection) {
			classAdapter.setSelectPosition(item.sectionPosition);
			classAdapter.notifyDataSetChanged();
		}
		oldselection = item.sectionPosition;
	}
	/**
	 * 格式化价格，舍弃一位小数后的小数位（加一个极小值，免得2.3*10存成22.999…时少一角）
	 */
	private double formatPrice(double price){
		// Cuts to one decimal: 12.37 becomes 123.7, floor gives 123, result 12.3.
		return Math.floor(price * 10 + 1e-9) / 10;
	}
}
