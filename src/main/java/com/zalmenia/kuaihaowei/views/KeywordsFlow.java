/*
 * A FrameLayout that lays out clickable keyword labels left to right and wraps them into new rows.
 * feedKeyword queues strings, and go2Show turns the queue into TextViews, replacing the shown ones
 * and emptying the queue. onMeasure and onLayout both run placeChildren: the first call gets the
 * needed height, the second places each child.
 */
package com.zalmenia.kuaihaowei.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 关键字流：把传入的关键字按行排开显示，可点击
 */
public class KeywordsFlow extends FrameLayout {

	/** 由下往上淡入 */
	public static final int ANIMATION_IN = 1;

	/**
	 * Length in milliseconds of the fade-and-rise that go2Show runs with ANIMATION_IN.
	 */
	private long duration = 800;
	private OnClickListener itemClickListener;
	private List<String> keywords = new ArrayList<String>();
	/**
	 * Gap in pixels (8dp) between labels in a row and between rows.
	 */
	private int spacing;

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = dp(8);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setOnItemClickListener(OnClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * 添加一个待显示的关键字
	 */
	public void feedKeyword(String keyword) {
		keywords.add(keyword);
	}

	/**
	 * 显示已添加的关键字，替换之前显示的
	 */
	public void go2Show(int animType) {
		removeAllViews();
		for (String keyword : keywords) {
			TextView tv = new TextView(getContext());
			tv.setText(keyword);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setTextColor(getResources().getColor(R.color.txt_title));
			tv.setPadding(dp(10), dp(5), dp(10), dp(5));
			tv.setSingleLine(true);
			// Every label shares one listener, read when go2Show runs; setting a new one later
			// does not reach labels already shown.
			tv.setOnClickListener(itemClickListener);
			addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			if (animType == ANIMATION_IN) {
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(new AlphaAnimation(0, 1));
				// Starts one label height below its place and moves up into it while fading in.
				set.addAnimation(new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0));
				set.setDuration(duration);
				tv.startAnimation(set);
			}
		}
		// The queue is emptied, so a second go2Show with no new feedKeyword calls leaves the view
		// empty.
		keywords.clear();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is the bottom of the last row plus bottom padding, but never less than the
		// suggested minimum.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(Math.max(placeChildren(width, false),
						getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		placeChildren(right - left, true);
	}

	/**
	 * 按行排开子View，放不下时换行；layout为true时摆放子View。返回所需高度
	 */
	private int placeChildren(int width, boolean layout) {
		int maxRight = width - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A label wraps only when it is not first in its row, so a label wider than the row
			// still gets a row to itself. With no padding, width 300 and spacing 16, labels of
			// 100, 120 and 90 go at x 0 and 116; then 252 + 90 exceeds 300, so the third starts a
			// new row.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + spacing;
				rowHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			x += w + spacing;
			rowHeight = Math.max(rowHeight, h);
		}
		return y + rowHeight + getPaddingBottom();
	}

	private int dp(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
