package com.zalmenia.kuaihaowei.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 在目标View的父布局中，用另一个View替换目标View（相同位置和布局参数），并可恢复
 */
public class VaryViewHelper {
	/** 目标View */
	private View view;
	/** 目标View的父布局 */
	private ViewGroup parentView;
	/** 目标View在父布局中的位置 */
	private int viewIndex;
	/** 目标View的布局参数 */
	private ViewGroup.LayoutParams params;
	/** 当前显示的View */
	private View currentView;
	/** 为false时不切换 */
	private boolean enable = true;

	public VaryViewHelper(View view) {
		this.view = view;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * 第一次切换时记下父布局、位置和布局参数
	 */
	private void init() {
		params = view.getLayoutParams();
		if (view.getParent() != null) {
			parentView = (ViewGroup) view.getParent();
		} else {
			parentView = (ViewGroup) view.getRootView().findViewById(
					android.R.id.content);
		}
		int count = parentView.getChildCount();
		for (int i = 0; i < count; i++) {
			if (view == parentView.getChildAt(i)) {
				viewIndex = i;
				break;
			}
		}
		currentView = view;
	}

	/**
	 * 用指定的View替换当前显示的View
	 */
	public void showLayout(View view) {
		if (!enable) {
			return;
		}
		replace(view);
	}

	private void replace(View view) {
		if (parentView == null) {
			init();
		}
		if (currentView == view) {
			return;
		}
		this.currentView = view;
		// 要显示的View已有父布局时先移除
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		parentView.removeViewAt(viewIndex);
		parentView.addView(view, viewIndex, params);
	}

	/**
	 * 恢复目标View
	 */
	public void restoreView() {
		if (parentView == null) {
			// 从未切换过，目标View仍在原处
			return;
		}
		replace(view);
	}

	/**
	 * 以目标View的Context加载布局
	 */
	public View inflate(int layoutId) {
		return LayoutInflater.from(view.getContext()).inflate(layoutId, null);
	}
}
