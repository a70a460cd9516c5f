/*
 * Wraps a VaryViewHelper around a target view to swap in a "no result" layout showing an icon, a
 * message and an optional button, and to switch back to the original view. The constructor builds
 * the helper and inflates one copy of that layout into fields. showFail inflates a fresh copy on
 * each call, fills it in and hands it to the helper. restore returns to the original. The enable
 * flag is delegated.
 */
package com.zalmenia.kuaihaowei.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;

public class LoadViewHelper {

	private VaryViewHelper helper;
	private TextView   loadingTextView;
	private ImageView  ivIcon;
	private Button     button;
	// 初始view
	private View loadingLayout;


	public boolean isEnable() {
		return helper.isEnable();
	}

	public void setEnable(boolean enable) {
		helper.setEnable(enable);
	}

	public LoadViewHelper(View target) {
		super();
		helper = new VaryViewHelper(target);
		loadingLayout = helper.inflate(R.layout.layout_noresult);
		loadingTextView = (TextView) loadingLayout.findViewById(R.id.tv_noresult);
		ivIcon = (ImageView) loadingLayout.findViewById(R.id.iv_noresult);
		button =(Button) loadingLayout.findViewById(R.id.btn_noresult);
	}
	
	public void showFail(int resId,String error){
		showFail(resId,error,null,null);
	}

	/**
	 * A null or empty btnText hides the button; otherwise it gets that text. The listener is
	 * attached in both cases, and null clears it. resId becomes the icon's background, not its
	 * image source.
	 */
	public void showFail(int resId,String error,String btnText,View.OnClickListener clickListener){
		View errorLayout = helper.inflate(R.layout.layout_noresult);
		TextView  tvError   = (TextView) errorLayout.findViewById(R.id.tv_noresult);
		Button btnGetData = (Button) errorLayout.findViewById(R.id.btn_noresult);
		ImageView ivIcon   = (ImageView) errorLayout.findViewById(R.id.iv_noresult);
		if(TextUtils.isEmpty(btnText)){
			btnGetData.setVisibility(View.GONE);
		}else{
			btnGetData.setText(btnText);
		}
		btnGetData.setOnClickListener(clickListener);
		tvError.setText(error);
		ivIcon.setBackgroundResource(resId);
		helper.showLayout(errorLayout);
	}

	/**
	 * Shows any caller-supplied view in place of the target.
	 */
	public void showLayout(View view) {
		helper.showLayout(view);
	}
	

	public void restore() {
		helper.restoreView();
	}
}
