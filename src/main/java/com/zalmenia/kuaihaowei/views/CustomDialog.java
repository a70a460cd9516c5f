/*
 * Builds non-cancelable loading dialogs styled with MyDialogStyle, with or without a message. Both
 * methods inflate a layout, take the RelativeLayout with id dialog_view from it, and set it as the
 * dialog's content, sized to fill the parent. Each call returns a new, unshown dialog. Showing and
 * dismissing it is left to the caller, as XutilsPost does around its requests.
 */
package com.zalmenia.kuaihaowei.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;

/**
 * 自定义dialog
 */

public class CustomDialog {

	/**
	 * 得到自定义的progressDialog
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.activity_dialog, null);// 得到加载view
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);// 加载布局
		TextView tipTextView = (TextView) v.findViewById(R.id.msg);

		tipTextView.setText(msg);// 设置加载信息
		// The style is applied at construction, so it governs the window before content is set.
		Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		// FILL_PARENT is the older name for MATCH_PARENT, so the content spans the dialog window.
		loadingDialog.setContentView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;

	}
	
	/**
	 * Same as createLoadingDialog(Context, String) but with no message text, using the dialog_loading layout.
	 */
	public static Dialog createLoadingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Uses dialog_loading, which has no msg text view to fill, unlike activity_dialog above.
		View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);// 加载布局
		Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		return loadingDialog;

	}
	
}
