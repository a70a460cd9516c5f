/*
 * A ListView with a pull-down refresh header and a load-more footer. Touch moves in onTouchEvent
 * are tracked only once the first row is visible. They drag the hidden header into view and move
 * state through PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING by way of setState, which swaps
 * the arrow, spinner, tip text and header padding. The footer shows only while hasMore is true,
 * and loadMore runs on a footer click or when scrolling stops at the last row. The caller ends
 * each refresh or load with completed, which returns the header to DONE and clears the loading
 * flag.
 */
package com.zalmenia.kuaihaowei.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、底部加载更多的ListView
 */
public class ExpandListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states; state holds one of these, and only setState changes it.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部下拉距离之比 */
	private static final int RATIO = 3;

	private View headView;
	private View arrowImageView;
	private View headProgressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * The header's natural height, measured once in the constructor; a top padding of minus this
	 * hides the header, and a pull offset of at least this arms the refresh.
	 */
	private int headContentHeight;

	private View footView;
	private View footProgressBar;
	private TextView footTextView;

	/**
	 * The arrow flips when the pull passes the threshold and flips back when it drops under it;
	 * fillAfter keeps each end angle.
	 */
	private Animation animation = rotate(0, -180, 250);
	private Animation reverseAnimation = rotate(-180, 0, 200);

	private int state = DONE;
	/**
	 * True while startY is valid for the current gesture; it is set once the first row is visible
	 * and cleared on up or cancel.
	 */
	private boolean isRecorded;
	private int startY;
	/**
	 * Starts false, so the footer and loadMore stay off until the first completed(true).
	 */
	private boolean hasMore;
	private boolean isLoadingMore;

	private OnRefreshListener refreshListener;
	private OnMoreListener moreListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnMoreListener {
		void onMore();
	}

	public ExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 下拉刷新头部，平时以负的上边距藏起来
		headView = inflater.inflate(R.layout.expand_listview_head, this, false);
		arrowImageView = headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView
				.findViewById(R.id.head_lastUpdatedTextView);
		// measure(0, 0) passes UNSPECIFIED specs, which gives the header's wrapped height before
		// any layout has run.
		headView.measure(0, 0);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		addHeaderView(headView, null, false);

		// 加载更多底部，外面包一层，隐藏时不占位置
		footView = inflater.inflate(R.layout.pull_to_more_buttom, null);
		footProgressBar = footView.findViewById(R.id.pull_to_more_progress);
		footTextView = (TextView) footView.findViewById(R.id.pull_to_more_text);
		footView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Stays hidden until completed reports more data.
		footView.setVisibility(View.GONE);
		LinearLayout footWrapper = new LinearLayout(context);
		footWrapper.addView(footView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(footWrapper, null, false);
		setOnScrollListener(this);
	}

	private static Animation rotate(float from, float to, long duration) {
		Animation rotate = new RotateAnimation(from, to,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(duration);
		rotate.setFillAfter(true);
		return rotate;
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOnMoreListener(OnMoreListener moreListener) {
		this.moreListener = moreListener;
	}

	/**
	 * 刷新或加载结束
	 * @param hasMore 是否还有更多数据
	 */
	public void completed(boolean hasMore) {
		// Only a running refresh is ended here, so a completed call after a load-more leaves the
		// header and the update time as they are.
		if (state == REFRESHING) {
			setState(DONE);
			lastUpdatedTextView.setText("最近更新:"
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
							.format(new Date()));
		}
		this.hasMore = hasMore;
		isLoadingMore = false;
		footProgressBar.setVisibility(View.GONE);
		footTextView.setText("加载更多");
		// completed(false) hides the footer, and loadMore then refuses until a later
		// completed(true).
		footView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
	}

	private void loadMore() {
		// Refuses when there is no more data, a load or refresh is already running, or no listener
		// is set, so each load waits for completed.
		if (!hasMore || isLoadingMore || state == REFRESHING
				|| moreListener == null) {
			return;
		}
		isLoadingMore = true;
		footProgressBar.setVisibility(View.VISIBLE);
		footTextView.setText("正在加载...");
		moreListener.onMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最底部时自动加载更多
		if (scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a refresh listener, pulls are ignored and events go straight to the list.
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that starts lower down begins tracking when the list reaches its top, so
				// startY is where the scroll reached the first row.
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = y;
				}
				if (isRecorded && state != REFRESHING) {
					// With a 60px header, a 120px move gives offset 40 and top padding -20 in
					// PULL_TO_REFRESH; a 180px move gives offset 60, padding 0 and
					// RELEASE_TO_REFRESH.
					int offset = (y - startY) / RATIO;
					if (offset > 0) {
						int newState = offset >= headContentHeight ? RELEASE_TO_REFRESH
								: PULL_TO_REFRESH;
						if (state != newState) {
							setState(newState);
						}
						headView.setPadding(0, offset - headContentHeight, 0, 0);
						// Holds the list at its first row, so the drag grows the header instead of
						// scrolling.
						setSelection(0);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a real lift past the threshold refreshes; a cancel, or a lift while in
				// PULL_TO_REFRESH, snaps back to DONE.
				if (state == RELEASE_TO_REFRESH
						&& event.getAction() == MotionEvent.ACTION_UP) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state != REFRESHING && state != DONE) {
					setState(DONE);
				}
				isRecorded = false;
				break;
			}
		}
		// The event is always passed on, so scrolling and clicks still work.
		return super.onTouchEvent(event);
	}

	/**
	 * 切换状态并更新头部
	 */
	private void setState(int newState) {
		int oldState = state;
		state = newState;
		arrowImageView.clearAnimation();
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		headProgressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		tipsTextView.setText(state == RELEASE_TO_REFRESH ? "松开刷新"
				: state == REFRESHING ? "正在刷新..." : "下拉刷新");
		if (state == RELEASE_TO_REFRESH) {
			arrowImageView.startAnimation(animation);
		} else if (oldState == RELEASE_TO_REFRESH && state == PULL_TO_REFRESH) {
			arrowImageView.startAnimation(reverseAnimation);
		} else if (state == REFRESHING || state == DONE) {
			// Padding is set here only for REFRESHING (fully shown at 0) and DONE (hidden); during
			// a pull, onTouchEvent sets it.
			headView.setPadding(0, state == DONE ? -headContentHeight : 0, 0, 0);
		}
	}
}
