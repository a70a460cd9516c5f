package com.zalmenia.kuaihaowei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalmenia.kuaihaowei.R;

/**
 * 底部弹出的按钮面板（iOS7风格），以Fragment的形式加到Activity的内容视图上
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	private static final String TAG = "actionSheet";
	private static final int ANIMATION_DURATION = 200;

	private ActionSheetListener mListener;
	private boolean mDismissed = true;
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
		return new Builder(context, fragmentManager);
	}

	private void setListener(ActionSheetListener listener) {
		mListener = listener;
	}

	/**
	 * 加到Activity的内容视图上显示
	 */
	private void show(FragmentManager manager, String tag) {
		if (!mDismissed) {
			return;
		}
		mDismissed = false;
		manager.beginTransaction().add(android.R.id.content, this, tag)
				.commit();
		manager.executePendingTransactions();
	}

	private void dismiss(boolean isCancel) {
		if (mDismissed) {
			return;
		}
		mDismissed = true;
		FragmentManager manager = getFragmentManager();
		if (manager != null) {
			manager.beginTransaction().remove(this).commit();
			manager.executePendingTransactions();
		}
		if (mListener != null) {
			mListener.onDismiss(this, isCancel);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = getActivity();
		Bundle args = getArguments();
		TypedArray a = context.getTheme().obtainStyledAttributes(null,
				R.styleable.ActionSheet, R.attr.actionSheetStyle,
				R.style.ActionSheetStyleIOS7);

		FrameLayout root = new FrameLayout(context);
		root.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// 半透明背景
		mBg = new View(context);
		mBg.setBackgroundColor(Color.argb(136, 0, 0, 0));
		mBg.setOnClickListener(this);
		root.addView(mBg, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// 底部按钮面板
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setClickable(true);
		setBg(panel, a.getDrawable(R.styleable.ActionSheet_actionSheetBackground));
		int padding = a.getDimensionPixelSize(
				R.styleable.ActionSheet_actionSheetPadding, dp(context, 10));
		panel.setPadding(padding, padding, padding, padding);
		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
		root.addView(panel, panelParams);

		float textSize = a.getDimensionPixelSize(
				R.styleable.ActionSheet_actionSheetTextSize, dp(context, 16));
		int spacing = a.getDimensionPixelSize(
				R.styleable.ActionSheet_otherButtonSpacing, 0);

		String[] titles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				Button button = new Button(context);
				button.setTag(Integer.valueOf(i));
				button.setText(titles[i]);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				button.setTextColor(a.getColor(
						R.styleable.ActionSheet_otherButtonTextColor, Color.BLACK));
				setBg(button, a.getDrawable(otherButtonBackground(i, titles.length)));
				button.setOnClickListener(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i > 0) {
					params.topMargin = spacing;
				}
				panel.addView(button, params);
			}
		}

		String cancelTitle = args.getString(ARG_CANCEL_BUTTON_TITLE);
		if (cancelTitle != null) {
			mCancelButton = new Button(context);
			mCancelButton.setText(cancelTitle);
			mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			mCancelButton.setTextColor(a.getColor(
					R.styleable.ActionSheet_cancelButtonTextColor, Color.BLACK));
			setBg(mCancelButton, a.getDrawable(R.styleable.ActionSheet_cancelButtonBackground));
			mCancelButton.setOnClickListener(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = a.getDimensionPixelSize(
					R.styleable.ActionSheet_cancelButtonMarginTop, 0);
			panel.addView(mCancelButton, params);
		}
		a.recycle();

		// 背景淡入，面板从底部滑入
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(ANIMATION_DURATION);
		mBg.startAnimation(alpha);
		TranslateAnimation translate = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		translate.setDuration(ANIMATION_DURATION);
		panel.startAnimation(translate);
		return root;
	}

	@Override
	public void onClick(View v) {
		if (v == mBg) {
			if (getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
				dismiss(true);
			}
		} else if (v == mCancelButton) {
			dismiss(true);
		} else if (v.getTag() instanceof Integer) {
			if (mListener != null) {
				mListener.onOtherButtonClick(this, (Integer) v.getTag());
			}
			dismiss(false);
		}
	}

	/**
	 * 按位置选择其它按钮的背景：单个、顶部、中间、底部
	 */
	private static int otherButtonBackground(int index, int count) {
		if (count == 1) {
			return R.styleable.ActionSheet_otherButtonSingleBackground;
		} else if (index == 0) {
			return R.styleable.ActionSheet_otherButtonTopBackground;
		} else if (index == count - 1) {
			return R.styleable.ActionSheet_otherButtonBottomBackground;
		}
		return R.styleable.ActionSheet_otherButtonMiddleBackground;
	}

	@SuppressWarnings("deprecation")
	private static void setBg(View view, Drawable drawable) {
		if (drawable != null) {
			view.setBackgroundDrawable(drawable);
		}
	}

	private static int dp(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static class Builder {

		private Context mContext;
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE,
					mCancelableOnTouchOutside);
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(
					mContext, ActionSheet.class.getName(), args);
			actionSheet.setListener(mListener);
			actionSheet.show(mFragmentManager, TAG);
			return actionSheet;
		}
	}
}
