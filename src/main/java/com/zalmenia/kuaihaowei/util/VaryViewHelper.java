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
	/** 目标View的父布局，第一次切换时记下 */
	private ViewGroup parentView;
	private int viewIndex;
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
	 * 用指定的View替换当前显示的View
	 */
	public void showLayout(View view) {
		if (enable) {
			replace(view);
		}
	}

	private void replace(View view) {
		if (parentView == null) {
			parentView = (ViewGroup) this.view.getParent();
			viewIndex = parentView.indexOfChild(this.view);
			params = this.view.getLayoutParams();
			currentView = this.view;
		}
		if (currentView == view) {
			return;
		}
		currentView = view;
		// 要显示的View已有父布局时先移除
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		parentView.removeViewAt(viewIndex);
		parentView.addView(view, viewIndex, params);
	}

	/**
	 * 恢复目标View（从未切换过时它仍在原处）
	 */
	public void restoreView() {
		if (parentView != null) {
			replace(view);
		}
	}

	/**
	 * 以目标View的Context加载布局
	 */
	public View inflate(int layoutId) {
		return LayoutInflater.from(view.getContext()).inflate(layoutId, null);
	}
}
