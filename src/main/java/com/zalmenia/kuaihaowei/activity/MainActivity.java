/*
 * Runs the home screen, which fetches a list of banner pictures and shows one stretched ImageView
 * per picture in a ViewPager. The pager turns every 3000 ms through ImageHandler. The handler's
 * currentItem is shared state: onPageSelected keeps it in step with manual swipes. Dragging and
 * onPause stop the rotation; scroll idle and onResume restart it. The five buttons each store a
 * "servicetype" int in preferences and then open the matching screen.
 */
package com.zalmenia.kuaihaowei.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.adapter.MyPagerAdapter;
import com.zalmenia.kuaihaowei.entity.MainPic;
import com.zalmenia.kuaihaowei.entity.Message;
import com.zalmenia.kuaihaowei.util.XutilsPost;
import com.lidroid.xutils.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用首页
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener
{
    private LinearLayout mine_btn, collection_btn;
    private LinearLayout wm_btn,zcp_btn,bcp_btn;
    
    private TextView tv_title;
    
    private BitmapUtils bitmapUtils;
    private MyPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Filled once per successful fetch, in the same order as picList, and handed to the pager
     * adapter.
     */
    List<View> viewList = new ArrayList<View>();
    List<MainPic> picList;

    /**
     * Built in the field initializer so MainActivity.this already exists; the handler reaches back
     * through the weak reference only.
     */
    private ImageHandler handler = new ImageHandler(new WeakReference<MainActivity>(MainActivity.this));
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        initData();
    }
    
    //初始化试图
    private void initViews() {
    	// 获得一个 BitmapUtils 对象
    	bitmapUtils = new BitmapUtils(this);
    	tv_title = (TextView) findViewById(R.id.tv_title);
    	tv_title.setText("筷好味");
    	wm_btn = (LinearLayout) findViewById(R.id.wm_btn);
    	wm_btn.setOnClickListener(this);
    	zcp_btn = (LinearLayout) findViewById(R.id.zcp_btn);
    	zcp_btn.setOnClickListener(this);
    	bcp_btn = (LinearLayout) findViewById(R.id.bcp_btn);
    	bcp_btn.setOnClickListener(this);
    	mine_btn = (LinearLayout) findViewById(R.id.btn_mine);
        mine_btn.setOnClickListener(this);
        collection_btn = (LinearLayout) findViewById(R.id.btn_collection);
        collection_btn.setOnClickListener(this);
        
        viewPager = (ViewPager) findViewById(R.id.view_pager);
	}
    
    //初始化数据
    private void initData() {
    	// 建立连接，从服务器端读取页面数据
    	XutilsPost mXutilsPost = new XutilsPost();
    	mXutilsPost.doPost(this, "http://shop.example/app/testserver/piclist.php", null, new XutilsPost.IOAuthCallBack() {
			@Override
			public void getIOAuthCallBack(String result) {
				final Message mMessage = Message.parseMessage(result,MainActivity.this);
				// A null parse or any nonzero code shows the server's "message" field and returns
				// without building the pager; if the text is not JSON at all, that is only logged.
				if(mMessage ==null || mMessage.getCode()!= 0){
					try {
						JSONObject json = new JSONObject(result);
						Toast.makeText(MainActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return ;
				}else {
					// Each picture gets a full-size ImageView with FIT_XY, so the image is
					// stretched to fill the page, and a click target taken from its go_to value.
					picList = MainPic.Parse(result);
					for (int i = 0; i < picList.size(); i++) {
						ImageView imageView = new ImageView(MainActivity.this);
						imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						
						imageView.setOnClickListener(new picClick(picList.get(i).getGo_to()));
						// BitmapUtils loads the image from its URL into the view asynchronously,
						// so pages may appear blank at first.
						bitmapUtils.display(imageView, picList.get(i).getUrl());
						viewList.add(imageView);
					}
					adapter = new MyPagerAdapter(viewList);
					viewPager.setAdapter(adapter);
					viewPager.setOnPageChangeListener(MainActivity.this);
					// 在初始化的时候启动计时器
					if(picList!=null && picList.size()>0){
						handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,ImageHandler.MSG_DELAY);
					}
				}
			}
		});
    }

	@Override
	public void onClick(View v) {
		Class<?> clazz = null;
		// Values written: 1, 2 and 3 for the three service buttons, 0 for the mine and collection
		// screens.
		SharedPreferences preferences = getSharedPreferences("servicetype", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
		switch (v.getId()) {
		case R.id.wm_btn:
			clazz = TableHostActivity.class;
			editor.putInt("servicetype", 1);
			break;
		case R.id.zcp_btn:
			clazz = TableHostActivity.class;
			editor.putInt("servicetype", 2);
			break;
		case R.id.bcp_btn:
			clazz = TableHostActivity.class;
			editor.putInt("servicetype", 3);
			break;
		case R.id.btn_mine:
        	clazz = MineActivity.class;
        	editor.putInt("servicetype", 0);
			break;
        case R.id.btn_collection:
        	clazz = MyCollectionActivity.class;
            editor.putInt("servicetype", 0);
			break;
		default:
			break;
		}
		// Committed before startActivity so the started screen can read the new value at once.
		editor.commit();
		Intent intent = new Intent(MainActivity.this,clazz);
		startActivity(intent);
		
	}



	// 接收到消息后处理的相应事件
	@Override
	public void onPageScrollStateChanged(int state) {
		// Dragging sends MSG_KEEP_SILENT, whose handling clears any queued tick; reaching idle
		// queues a fresh 3000 ms tick, so auto-play restarts after each manual swipe.
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动
			handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
			break;
		case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
			break;
		case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
			// 开始下次计时
			handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE,ImageHandler.MSG_DELAY);
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int pos) {
		// Carries the new position in arg1 so the handler's counter follows manual swipes, e.g. a
		// swipe to page 2 makes the next tick go to page 3.
		handler.sendMessage(android.os.Message.obtain(handler,ImageHandler.MSG_PAGE_CHANGED, pos, 0));
	}

	private static class ImageHandler extends Handler {

		protected static final int MSG_UPDATE_IMAGE = 1;
		protected static final int MSG_KEEP_SILENT = 2;
		protected static final int MSG_BREAK_SILENT = 3;
		protected static final int MSG_PAGE_CHANGED = 4;

		// 轮播间隔时间
		protected static final long MSG_DELAY = 3000;

		// 使用弱引用避免Handler泄露.这里的泛型参数可以不是Activity，也可以是Fragment等
		private WeakReference<MainActivity> weakReference;
		/**
		 * Only touched on the handler's thread; it is incremented each tick and never wrapped back
		 * to zero here.
		 */
		private int currentItem = 0;

		protected ImageHandler(WeakReference<MainActivity> wk) {
			weakReference = wk;
		}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			MainActivity mActivity = weakReference.get();
			if (mActivity == null) {
				// Activity已经回收，无需再处理UI了
				return;
			}
			// 检查消息队列并移除未发送的消息，这主要是避免在复杂环境下消息出现重复等问题。
			if (mActivity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
				mActivity.handler.removeMessages(MSG_UPDATE_IMAGE);
			}
			switch (msg.what) {
			case MSG_UPDATE_IMAGE:
				// setCurrentItem fires onPageSelected, which sends MSG_PAGE_CHANGED with this same
				// index, so the counter stays consistent.
				currentItem++;
				mActivity.viewPager.setCurrentItem(currentItem);
				// 准备下次播放
				mActivity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,MSG_DELAY);
				break;
			case MSG_KEEP_SILENT:
				// 只要不发送消息就暂停了
				break;
			case MSG_BREAK_SILENT:
				// Restarts rotation with a single delayed tick, after the removal step above has
				// cleared any older one.
				mActivity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,MSG_DELAY);
				break;
			case MSG_PAGE_CHANGED:
				// 记录当前的页号，避免播放的时候页面显示不正确。
				currentItem = msg.arg1;
				break;
			default:
				break;
			}
		}
	}
	
	// 设置点击事件
	private class picClick implements View.OnClickListener {
		private String path;

		public picClick(String path) {
			this.path = path;
		}

		@Override
		public void onClick(View v) {
			// A null or empty target makes the picture ignore clicks; otherwise WebActivity opens
			// with the target in the "goto" extra.
			if (path != null && !"".equals(path)) {
				startActivity(new Intent(MainActivity.this, WebActivity.class).putExtra("goto", path));
			}
		}
	}

	@Override
    protected void onPause() {
        // 暂停广告滚播
        super.onPause();
        // Sending this message clears every queued tick through the removal step in handleMessage,
        // which pauses rotation while the screen is hidden.
        handler.sendEmptyMessage(ImageHandler.MSG_KEEP_SILENT);
    }

    @Override
    protected void onResume() {
        // 开始广告滚播
        super.onResume();
        handler.sendEmptyMessageDelayed(ImageHandler.MSG_UPDATE_IMAGE, ImageHandler.MSG_DELAY);
    }
    
}
