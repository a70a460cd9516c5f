package com.zalmenia.kuaihaowei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalmenia.kuaihaowei.R;

/**
 * 底部弹出的按钮面板（iOS7风格），以Fragment的形式加到Activity的内容视图上
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	private static final String ARG_CANCEL = "cancel_button_title";
	private static final String ARG_OTHERS = "other_button_titles";
	private static final String ARG_OUTSIDE = "cancelable_ontouchoutside";

	private ActionSheetListener mListener;
	private boolean mDismissed;
	private View mBg;
	private Button mCancelButton;

	/**
	 * 按钮点击与面板消失的回调
	 */
	public interface ActionSheetListener {

		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	public static Builder createBuilder(Context context,
			FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	private void dismiss(boolean isCancel) {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		getFragmentManager().beginTransaction().remove(this).commit();
		getFragmentManager().executePendingTransactions();
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = getActivity();
		TypedArray a = context.getTheme().obtainStyledAttributes(null,
				R.styleable.ActionSheet, R.attr.actionSheetStyle,
				R.style.ActionSheetStyleIOS7);

		// 半透明背景
		FrameLayout root = new FrameLayout(context);
		mBg = new View(context);
		mBg.setBackgroundColor(Color.argb(136, 0, 0, 0));
		mBg.setOnClickListener(this);
		root.addView(mBg);

		// 底部按钮面板
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setClickable(true);
		panel.setBackground(a.getDrawable(R.styleable.ActionSheet_actionSheetBackground));
		int padding = a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetPadding, 0);
		panel.setPadding(padding, padding, padding, padding);
		root.addView(panel, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		String[] titles = getArguments().getStringArray(ARG_OTHERS);
		for (int i = 0; titles != null && i < titles.length; i++) {
			// 按位置选背景：单个、顶部、中间、底部
			int bg = titles.length == 1 ? R.styleable.ActionSheet_otherButtonSingleBackground
					: i == 0 ? R.styleable.ActionSheet_otherButtonTopBackground
					: i == titles.length - 1 ? R.styleable.ActionSheet_otherButtonBottomBackground
					: R.styleable.ActionSheet_otherButtonMiddleBackground;
			addButton(panel, a, titles[i], R.styleable.ActionSheet_otherButtonTextColor, bg,
					i > 0 ? R.styleable.ActionSheet_otherButtonSpacing : -1).setTag(i);
		}
		String cancelTitle = getArguments().getString(ARG_CANCEL);
		if (cancelTitle != null) {
			mCancelButton = addButton(panel, a, cancelTitle,
					R.styleable.ActionSheet_cancelButtonTextColor,
					R.styleable.ActionSheet_cancelButtonBackground,
					R.styleable.ActionSheet_cancelButtonMarginTop);
		}
		a.recycle();

		// 背景淡入，面板从底部滑入
		Animation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(200);
		mBg.startAnimation(alpha);
		Animation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		translate.setDuration(200);
		panel.startAnimation(translate);
		return root;
	}

	/**
	 * 按样式中的颜色、背景和上边距加一个按钮，marginAttr为-1时不留边距
	 */
	private Button addButton(LinearLayout panel, TypedArray a, String title,
			int colorAttr, int bgAttr, int marginAttr) {
		Button button = new Button(panel.getContext());
		button.setText(title);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				a.getDimensionPixelSize(R.styleable.ActionSheet_actionSheetTextSize, 0));
		button.setTextColor(a.getColor(colorAttr, Color.BLACK));
		button.setBackground(a.getDrawable(bgAttr));
		button.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = marginAttr < 0 ? 0 : a.getDimensionPixelSize(marginAttr, 0);
		panel.addView(button, params);
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == mBg) {
			if (getArguments().getBoolean(ARG_OUTSIDE)) {
				dismiss(true);
			}
		} else if (v == mCancelButton) {
			dismiss(true);
		} else {
			if (mListener != null) {
				mListener.onOtherButtonClick(this, (Integer) v.getTag());
			}
			dismiss(false);
		}
	}

	public static class Builder {

		private FragmentManager mFragmentManager;
		private Bundle mArgs = new Bundle();
		private ActionSheetListener mListener;

		private Builder(FragmentManager fragmentManager) {
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mArgs.putString(ARG_CANCEL, title);
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mArgs.putStringArray(ARG_OTHERS, titles);
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mArgs.putBoolean(ARG_OUTSIDE, cancelable);
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * 加到Activity的内容视图上显示
		 */
		public ActionSheet show() {
			ActionSheet actionSheet = new ActionSheet();
			actionSheet.setArguments(mArgs);
			actionSheet.mListener = mListener;
			mFragmentManager.beginTransaction()
					.add(android.R.id.content, actionSheet, "actionSheet").commit();
			mFragmentManager.executePendingTransactions();
			return actionSheet;
		}
	}
}
