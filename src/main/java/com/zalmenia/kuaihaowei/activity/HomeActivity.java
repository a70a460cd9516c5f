/*
 * Drives the home screen: it finds the device's location, shows a banner carousel, builds three
 * filter popups and loads a paged shop list. onCreate sets up the views and the location client,
 * then posts the banner and filter requests. Location starts only after the filter response
 * arrives, and a successful fix stores the coordinates and requests the first page of shops.
 * Choosing a filter, pulling to refresh or returning a location from MyLocationActivity sets page
 * back to 1 and requests again, while load-more reuses the page that the last successful response
 * moved forward. ImageHandler moves the ViewPager on every MSG_DELAY ms, pausing while the user
 * drags or the activity is paused, and follows the user's swipes.
 */
package com.zalmenia.kuaihaowei.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.adapter.MenuAdapter;
import com.zalmenia.kuaihaowei.adapter.MyPagerAdapter;
import com.zalmenia.kuaihaowei.adapter.ShopAdapter;
import com.zalmenia.kuaihaowei.entity.MainPic;
import com.zalmenia.kuaihaowei.entity.Message;
import com.zalmenia.kuaihaowei.entity.ShopInfo;
import com.zalmenia.kuaihaowei.entity.SortInfo;
import com.zalmenia.kuaihaowei.util.DensityUtil;
import com.zalmenia.kuaihaowei.util.LoadViewHelper;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.zalmenia.kuaihaowei.util.XutilsPost.IOAuthCallBack;
import com.zalmenia.kuaihaowei.views.CustomDialog;
import com.zalmenia.kuaihaowei.views.ExpandListView;
import com.zalmenia.kuaihaowei.views.LocationFalseDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.RequestParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
@SuppressLint("NewApi")
public class HomeActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, OnPageChangeListener {

	private TextView btnShopClass;
	private TextView btnSort;
	private TextView btnBoon;
	private RelativeLayout layoutShopClass;
	private RelativeLayout layoutSort;
	private RelativeLayout layoutBoon;

	private ImageView sanjiao1;
	private ImageView sanjiao2;
	private ImageView sanjiao3;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	List<View> viewList = new ArrayList<View>();
	private ViewPager viewPager;
	private MyPagerAdapter pageAdapter;
	/**
	 * page is the 1-based page that requestShopList asks for next. It is set back to 1 to start a
	 * fresh list and goes up by one after each response with code 0, so it can never move forward
	 * on a failed load.
	 */
	private int pageSize = 10;
	private int page = 1;
	/**
	 * ImageHandler is a static nested class that reaches the activity only through this weak
	 * reference, so queued carousel messages do not hold a strong reference to the activity.
	 */
	private ImageHandler handler = new ImageHandler(
			new WeakReference<HomeActivity>(this));
	private BitmapUtils bitmapUtils;
	private PopupWindow shopclassPopwin;
	private PopupWindow sortPopwin;
	private PopupWindow boonPopwin;

	/**
	 * Filled from the sort response; initPopupWindowMenu reads the keys "shopclassList",
	 * "sortList" and "boonList" from it.
	 */
	private Map<String, List<SortInfo>> map;

	private MenuAdapter shopclassAdapter;
	private MenuAdapter sortAdapter;
	private MenuAdapter boonAdapter;
	private LoadViewHelper loadViewHelper;
	private ExpandListView listView;
	List<MainPic> picList;

	private ShopAdapter shopAdapter;
	private List<ShopInfo> shopList;

	private TextView tvTitle;

	private Button btnRight;

	/**
	 * These stay null until a location fix or a MyLocationActivity result sets them. The search
	 * button checks that latitude is non-empty before opening search.
	 */
	private String latitude;
	private String longitude;

	/**
	 * The selected filter ids start as the first entry of each list. If a list is missing, its id
	 * stays null and String.valueOf sends the text "null" for it.
	 */
	private String shopclassid;
	private String sortid;
	private String boonid;
	/**
	 * mDialog is the location-failure dialog, which is cancelled when MyLocationActivity returns.
	 * waitDialog is the loading dialog shown while waiting for a fix.
	 */
	private Dialog mDialog;
	private Dialog waitDialog;
	/**
	 * The shop total reported by the server, compared with shopList.size() to tell the list
	 * whether more pages exist.
	 */
	private int totalCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: the response callbacks use bitmapUtils and the views, and the sort
		// callback starts mLocationClient, so all of these must exist before the requests go out.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		bitmapUtils = new BitmapUtils(this);
		initViews();
		initLocationClient();
		requestPicList();
		requestSort();
	}

	public LocationClient mLocationClient;
	/**
	 * A null location, the 167 type code or a missing city counts as failure and shows
	 * LocationFalseDialog. On success the coordinates become strings by concatenation (39.9 gives
	 * "39.9"), the street goes into the title and shops are requested with the current page, which
	 * is 1 on first use.
	 */
	public BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// waitDialog is created and shown in the sort callback just before
			// mLocationClient.start(), so it exists by the time a location is delivered.
			waitDialog.dismiss();
			if (location == null || location.getLocType() == 167
					|| location.getCity() == null) {
				mDialog = LocationFalseDialog.getDialog(HomeActivity.this);
				mDialog.show();
			} else {
				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";
				tvTitle.setText(location.getStreet());
				requestShopList();
			}
		}
	};

	/**
	 * The client is configured here but not started. High accuracy mode and GPS are enabled,
	 * results use bd09ll coordinates, and the address is needed so getCity and getStreet return
	 * values.
	 */
	private void initLocationClient() {
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * Posts the service type, coordinates, paging values and the three filter ids. Code 0 fills or
	 * extends the list, code 1 shows the empty-area view and clears the list, and any other code
	 * changes nothing on screen.
	 */
	private void requestShopList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("servicetype", servicetype + "");
		params.addBodyParameter("lat", String.valueOf(latitude));
		params.addBodyParameter("lng", String.valueOf(longitude));
		params.addBodyParameter("page", String.valueOf(page));
		params.addBodyParameter("pagesize", String.valueOf(pageSize));
		params.addBodyParameter("shopclas", String.valueOf(shopclassid));
		params.addBodyParameter("sort", String.valueOf(sortid));
		params.addBodyParameter("boon", String.valueOf(boonid));
		new XutilsPost().doPost(this,
				"http://shop.example/app/testserver/getshoplist.php", params,
				new IOAuthCallBack() {

					@Override
					public void getIOAuthCallBack(String result) {
						Message message = Message.parseMessage(result,
								HomeActivity.this);
						if (message != null && message.getCode() == 0) {
							loadViewHelper.restore();
							// Example: with totalCount 23 and pageSize 10, after two pages
							// shopList.size() is 20, so completed(true) still allows load-more;
							// after the third page 23 < 23 is false.
							totalCount = ShopInfo.parseTotalCount(result);
							List<ShopInfo> tempShopList = ShopInfo
									.parseShopList(result);
							// Page 1 replaces the list reference, so a new adapter is bound to it.
							// Later pages append to the list held by the existing adapter. The
							// else branch can only run after a page-1 success, because page goes
							// above 1 only after a successful page-1 response.
							if (page == 1) {
								shopList = tempShopList;
								shopAdapter = new ShopAdapter(shopList,
										HomeActivity.this);
								listView.setAdapter(shopAdapter);
								shopAdapter.notifyDataSetChanged();
							} else {
								shopList.addAll(tempShopList);
								shopAdapter.notifyDataSetChanged();
							}
							
							// Example: after page 1 loads, page becomes 2, which the next
							// load-more requests.
							page += 1;
							listView.completed(shopList.size() < totalCount);
						} else if (message != null && message.getCode() == 1) {
							loadViewHelper
									.showFail(
											R.drawable.icon_dingweishibai,
											"当前位置附近没有外卖商户,正在努力拓展中\n如需帮助请拨打电话:400-123-4567");
							if (shopList != null) {
								shopList.clear();

							}
							if (shopAdapter != null) {
								shopAdapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	/**
	 * Only a code-0 response builds the filter popups and starts location. Without it no fix is
	 * requested, so no shop list loads either.
	 */
	private void requestSort() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("servicetype", servicetype + "");
		new XutilsPost().doPost(this,
				"http://shop.example/app/testserver/sort.php", params,
				new IOAuthCallBack() {

					@Override
					public void getIOAuthCallBack(String result) {
						Message message = Message.parseMessage(result,
								HomeActivity.this);
						if (message != null && message.getCode() == 0) {
							map = SortInfo.parseSort(result);
							initPopupWindowMenu();
							// context is not declared in this class; the dialog stays visible
							// until onReceiveLocation dismisses it.
							waitDialog = CustomDialog
									.createLoadingDialog(context);
							waitDialog.show();
							mLocationClient.start();
						} else if (message != null) {
							Toast.makeText(HomeActivity.this,
									message.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * Loads the banner entries and turns them into ViewPager pages, each opening its go_to link in
	 * WebActivity when tapped.
	 */
	private void requestPicList() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("servicetype", servicetype + "");
		new XutilsPost().doPost(this,
				"http://shop.example/app/testserver/advpiclist.php", params,
				new IOAuthCallBack() {

					@Override
					public void getIOAuthCallBack(String result) {
						Message message = Message.parseMessage(result,
								HomeActivity.this);
						if (message != null && message.getCode() == 0) {
							picList = MainPic.Parse(result);

							if (picList != null && picList.size() != 0) {
								// Makes twice as many views as pictures and cycles through them
								// with i % size. Example: 3 pictures give 6 views showing pictures
								// 0,1,2,0,1,2.
								for (int i = 0; i < picList.size() * 2; i++) {
									ImageView imageView = new ImageView(
											HomeActivity.this);
									imageView.setLayoutParams(new LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.MATCH_PARENT));
									imageView
											.setScaleType(ScaleType.FIT_XY);
									imageView.setOnClickListener(new picClick(
											picList.get(i % picList.size())
													.getGo_to()));
									bitmapUtils
											.display(imageView, picList.get(i
													% picList.size()).getUrl());
									viewList.add(imageView);
								}
								pageAdapter = new MyPagerAdapter(viewList);
								viewPager.setAdapter(pageAdapter);
								viewPager.setOnPageChangeListener(HomeActivity.this);
								
								
								if (picList != null && picList.size() > 0) {
									// The first carousel tick comes MSG_DELAY ms (3 s) after the
									// pages are attached.
									handler.sendEmptyMessageDelayed(
											ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
								}
							}
						} else if (message != null) {
							Toast.makeText(HomeActivity.this,
									message.getMessage(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	/**
	 * 初始化popwiondow菜单
	 */
	private void initPopupWindowMenu() {
		// Repeats the same setup for each of the three filter lists that is non-empty. The label
		// and id start from entry 0, a tap on the padding view closes the popup, and picking an
		// item updates the id, highlight and label, then reloads from page 1. A missing or empty
		// list leaves its popup null, and onClick checks for that.
		if (map != null) {
			final List<SortInfo> shopclassList = map.get("shopclassList");
			final List<SortInfo> sortList = map.get("sortList");
			final List<SortInfo> boonList = map.get("boonList");
			if (shopclassList != null && shopclassList.size() > 0) {
				btnShopClass.setText(shopclassList.get(0).getName());
				shopclassid = shopclassList.get(0).getSortid();
				View view = getLayoutInflater().inflate(
						R.layout.popwindow_sortmenu, null);
				view.findViewById(R.id.paddingview).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (shopclassPopwin != null) {
									shopclassPopwin.dismiss();
								}
							}
						});
				ListView lv = (ListView) view.findViewById(R.id.lv_popmenu);
				shopclassAdapter = new MenuAdapter(shopclassList, this);
				shopclassAdapter.setSelectedPosition(0);
				lv.setAdapter(shopclassAdapter);
				lv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes shopclassList directly, since the popup ListView has no
						// headers added here.
						shopclassid = shopclassList.get(position).getSortid();
						shopclassAdapter.setSelectedPosition(position);
						shopclassAdapter.notifyDataSetChanged();
						shopclassPopwin.dismiss();
						btnShopClass.setText(shopclassList.get(position)
								.getName());
						page = 1;
						requestShopList();
					}
				});
				// The last argument makes the popup focusable, so it takes touches and the back
				// key while shown.
				shopclassPopwin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT, true);
				shopclassPopwin.setOutsideTouchable(true);
				// On older Android versions a PopupWindow needs a background drawable for outside
				// touches and the back key to dismiss it, so an empty BitmapDrawable is set.
				shopclassPopwin.setBackgroundDrawable(new BitmapDrawable());
				// Every dismiss path (item pick, padding tap, outside touch) ends here, rotating
				// the arrow back and restoring the normal text colour.
				shopclassPopwin.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						sanjiao1.startAnimation(reverseAnimation);
						btnShopClass.setTextColor(getResources().getColor(
								R.color.txt_title));
					}
				});
			}

			// Same setup as the shop-class menu, driving sortid, btnSort and sanjiao2.
			if (sortList != null && sortList.size() > 0) {
				btnSort.setText(sortList.get(0).getName());
				sortid = sortList.get(0).getSortid();
				View view = getLayoutInflater().inflate(
						R.layout.popwindow_sortmenu, null);
				view.findViewById(R.id.paddingview).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (sortPopwin != null) {
									sortPopwin.dismiss();
								}
							}
						});
				ListView lv = (ListView) view.findViewById(R.id.lv_popmenu);
				sortAdapter = new MenuAdapter(sortList, this);
				sortAdapter.setSelectedPosition(0);
				lv.setAdapter(sortAdapter);
				lv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						sortid = sortList.get(position).getSortid();
						sortAdapter.setSelectedPosition(position);
						sortAdapter.notifyDataSetChanged();
						sortPopwin.dismiss();
						btnSort.setText(sortList.get(position).getName());
						page = 1;
						requestShopList();

					}
				});
				sortPopwin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT, true);
				sortPopwin.setOutsideTouchable(true);
				sortPopwin.setBackgroundDrawable(new BitmapDrawable());
				sortPopwin.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						sanjiao2.startAnimation(reverseAnimation);
						btnSort.setTextColor(getResources().getColor(
								R.color.txt_title));
					}
				});
			}

			// Same setup again, driving boonid, btnBoon and sanjiao3.
			if (boonList != null && boonList.size() > 0) {
				btnBoon.setText(boonList.get(0).getName());
				boonid = boonList.get(0).getSortid();
				View view = getLayoutInflater().inflate(
						R.layout.popwindow_sortmenu, null);
				view.findViewById(R.id.paddingview).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (boonPopwin != null) {
									boonPopwin.dismiss();
								}
							}
						});
				ListView lv = (ListView) view.findViewById(R.id.lv_popmenu);
				boonAdapter = new MenuAdapter(boonList, this);
				boonAdapter.setSelectedPosition(0);
				lv.setAdapter(boonAdapter);
				lv.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						boonid = boonList.get(position).getSortid();
						boonAdapter.setSelectedPosition(position);
						boonAdapter.notifyDataSetChanged();
						boonPopwin.dismiss();
						btnBoon.setText(boonList.get(position).getName());
						page = 1;
						requestShopList();

					}
				});

				boonPopwin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT, true);
				boonPopwin.setOutsideTouchable(true);
				boonPopwin.setBackgroundDrawable(new BitmapDrawable());
				boonPopwin.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						sanjiao3.startAnimation(reverseAnimation);
						btnBoon.setTextColor(getResources().getColor(
								R.color.txt_title));
					}
				});
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Each filter header rotates its arrow, turns orange and drops its popup below R.id.line,
		// but only if that popup was built. The dismiss listener undoes the arrow and colour.
		switch (v.getId()) {
		case R.id.layout_shopclass:
			if (shopclassPopwin != null) {
				sanjiao1.startAnimation(animation);
				btnShopClass.setTextColor(getResources()
						.getColor(R.color.orange));
				shopclassPopwin.showAsDropDown(findViewById(R.id.line));
			}
			break;
		case R.id.layout_sort:
			if (sortPopwin != null) {
				sanjiao2.startAnimation(animation);
				btnSort.setTextColor(getResources().getColor(R.color.orange));
				sortPopwin.showAsDropDown(findViewById(R.id.line));
			}
			break;
		case R.id.layout_boon:
			if (boonPopwin != null) {
				sanjiao3.startAnimation(animation);
				btnBoon.setTextColor(getResources().getColor(R.color.orange));
				boonPopwin.showAsDropDown(findViewById(R.id.line));
			}
			break;
		case R.id.bt_left:
			finish();
			break;
		case R.id.tv_title:
			// Request code 123 is not checked in onActivityResult, which treats any RESULT_OK as a
			// chosen location.
			startActivityForResult(new Intent(this,MyLocationActivity.class), 123);
			break;
		case R.id.bt_right_img:

			// Search needs coordinates, so it is blocked until a fix or a chosen address has set
			// latitude.
			if (latitude != null && !"".equals(latitude)) {

				startActivity(new Intent(this, SearchShopActivity.class)
						.putExtra("latitude", latitude).putExtra("longitude",
								longitude));
			}else {
				Toast.makeText(this, "请选择地址", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化所有控件
	 */
	private void initViews() {
		// Compound drawables are drawn only with bounds set, so both icons get 20dp square bounds.
		// The title is half the screen width, for example 540px on a 1080px display.
		tvTitle = (TextView) findViewById(R.id.tv_title);
		Drawable drawableLeft = getResources().getDrawable(
				R.drawable.icon_dingwei);
		drawableLeft.setBounds(0, 0, DensityUtil.dip2px(
				getApplicationContext(), 20), DensityUtil.dip2px(
				getApplicationContext(), 20));
		Drawable drawableRight = getResources().getDrawable(
				R.drawable.icon_xiala);
		drawableRight.setBounds(0, 0, DensityUtil.dip2px(
				getApplicationContext(), 20), DensityUtil.dip2px(
				getApplicationContext(), 20));
		tvTitle.setCompoundDrawables(drawableLeft, null, drawableRight, null);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		tvTitle.setText("定位中");
		tvTitle.setWidth((int) (metric.widthPixels * 0.5));
		tvTitle.setTextSize(16);
		tvTitle.setOnClickListener(this);
		btnRight = (Button) findViewById(R.id.bt_right_img);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.icon_sousuo);
		btnRight.setOnClickListener(this);
		Button btnBack = (Button) findViewById(R.id.bt_left);
		btnBack.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.home));
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		btnShopClass = (TextView) findViewById(R.id.btn_shopclass);
		btnSort = (TextView) findViewById(R.id.btn_sort);
		btnBoon = (TextView) findViewById(R.id.btn_boon);
		layoutShopClass = (RelativeLayout) findViewById(R.id.layout_shopclass);
		layoutShopClass.setOnClickListener(this);
		layoutSort = (RelativeLayout) findViewById(R.id.layout_sort);
		layoutSort.setOnClickListener(this);
		layoutBoon = (RelativeLayout) findViewById(R.id.layout_boon);
		layoutBoon.setOnClickListener(this);
		sanjiao1 = (ImageView) findViewById(R.id.iv_sanjiao);
		sanjiao2 = (ImageView) findViewById(R.id.iv_sanjiao2);
		sanjiao3 = (ImageView) findViewById(R.id.iv_sanjiao3);
		loadViewHelper = new LoadViewHelper(findViewById(R.id.layout_nodata));
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		listView = (ExpandListView) findViewById(R.id.lv_extract);

		// Refresh sets page back to 1 to replace the list. Load-more keeps page, which already
		// points past the last page loaded.
		listView.setOnRefreshListener(new ExpandListView.OnRefreshListener() {
			public void onRefresh() {
				page = 1;
				requestShopList();
			}
		});
		listView.setOnMoreListener(new ExpandListView.OnMoreListener() {
			@Override
			public void onMore() {
				requestShopList();
			}
		});
		listView.setOnItemClickListener(this);
		// The arrow turns 0→180 degrees about its centre when a popup opens, and reverseAnimation
		// turns it back on dismiss. fillAfter keeps each end angle after the 300 ms run.
		animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(300);
		reverseAnimation.setFillAfter(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions count header views, so they are subtracted. Example: with one header,
		// position 1 is shopList index 0.
		ShopInfo shopInfo = shopList.get(position
				- listView.getHeaderViewsCount());
		Intent intent = new Intent(this, GoodsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shopInfo", shopInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The failure dialog may still be open from a failed fix; it is closed before the returned
		// location is applied.
		if (mDialog != null) {
			mDialog.cancel();
		}
		if (resultCode == RESULT_OK) {
			// A chosen address replaces the located coordinates and title, and the list is
			// reloaded from page 1 with the current filters.
			latitude = data.getStringExtra("latitude");
			longitude = data.getStringExtra("longitude");
			tvTitle.setText(String.valueOf(data.getStringExtra("address")));
			page = 1;
			requestShopList();
		}
	}

	@Override
	protected void onResume() {
		// Restarts the carousel. Extra queued updates collapse because handleMessage clears
		// pending MSG_UPDATE_IMAGE before acting.
		super.onResume();
		// 开始轮播
		handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
				ImageHandler.MSG_DELAY);
	}

	@Override
	protected void onPause() {
		// MSG_KEEP_SILENT does nothing itself; handling it clears the pending update, which is
		// what stops the cycle.
		super.onPause();
		// 停止轮播
		handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
	}

	@Override
	protected void onStop() {
		// Location is stopped whenever the screen is hidden; onRestart starts it again only if a
		// fix was still awaited.
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 离开时还在等待定位结果，回来后重新定位
		if (waitDialog != null && waitDialog.isShowing()) {
			mLocationClient.start();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:// 什么都没做
			// 开始轮播
			handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,
					ImageHandler.MSG_DELAY);
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:// 正在滑动
			handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		// Sends the selected position so the handler's counter follows manual swipes as well as
		// its own advances.
		handler.sendMessage(android.os.Message.obtain(handler,
				ImageHandler.MSG_PAGE_CHANGED, position, 0));
	}

	/**
	 * Each banner view gets one of these with its entry's go_to value; an empty or null value
	 * makes the tap do nothing.
	 */
	private class picClick implements OnClickListener {

		private String path;

		public picClick(String path) {

			this.path = path;
		}

		@Override
		public void onClick(View v) {
			if (path != null && !"".equals(path)) {
				startActivity(new Intent(HomeActivity.this, WebActivity.class)
						.putExtra("goto", path));
			}
		}

	}

	/**
	 * A message-driven carousel on the main thread. The only repeating signal is a delayed
	 * MSG_UPDATE_IMAGE that each tick schedules again.
	 */
	private static class ImageHandler extends Handler {
		protected static final int MSG_UPDATE_IMAGE = 1;
		protected static final int MSG_KEEP_SILENT = 2;
		protected static final int MSG_BREAK_SILENT = 3;
		protected static final int MSG_PAGE_CHANGED = 4;

		protected static final long MSG_DELAY = 3000;
		/**
		 * Index of the page the handler last moved to or was told about. Each tick adds one, and
		 * MSG_PAGE_CHANGED overwrites it.
		 */
		private int currentItem = 0;
		private WeakReference<HomeActivity> weakReference;

		protected ImageHandler(WeakReference<HomeActivity> ref) {
			weakReference = ref;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The activity may already be gone when a delayed message arrives; the message is then
			// dropped.
			HomeActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			// This runs for every message type, so each one cancels any pending advance. It is
			// what pauses the carousel and keeps at most one advance queued.
			if (activity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
				activity.handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				currentItem++;
				// setCurrentItem fires onPageSelected, whose MSG_PAGE_CHANGED also clears the
				// update scheduled below. Cycling then continues through the IDLE state that
				// onPageScrollStateChanged reports once the page settles.
				activity.viewPager.setCurrentItem(currentItem);
				// 准备下次播放
				activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
						MSG_DELAY);
				break;
			case MSG_KEEP_SILENT:
				// 只要不发送消息就暂停了
				break;
			case MSG_BREAK_SILENT:
				activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
						MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				// 记录当前的页号，抵消用户滑动后顺序被打乱
				currentItem = msg.arg1;
				break;
			}
		}
	}

}
