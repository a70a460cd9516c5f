/*
 * Shared base for activities. onCreate locks portrait orientation, hands the activity to
 * App.getInstance().push and reads servicetype from preferences. onResume and onPause report page
 * and session timing to MobclickAgent. It also keeps a single loading dialog field that the show
 * and dismiss helpers and onDestroy share.
 */
package com.zalmenia.kuaihaowei.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalmenia.kuaihaowei.util.App;
import com.zalmenia.kuaihaowei.views.CustomDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 基础activity，做基础初始化
 */
public class BaseActivity extends FragmentActivity{
    //打印tag（默认为类名称）

    protected final String tag=BaseActivity.class.getSimpleName();
    //上下文
    protected Context context;
    //自定义进度条
    protected Dialog myDialog;
    
    /**
     * Read once in onCreate from the servicetype preferences file; 0 when no value is stored.
     */
    protected int servicetype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //上下文
        context=this;
        //一些基本初始化
        commInit();

        App.getInstance().push(this);
        SharedPreferences sp = getSharedPreferences("servicetype", Context.MODE_PRIVATE);
        servicetype = sp.getInt("servicetype", 0);
    }

    /**
     * 基础初始化
     */
    private void commInit() {
        //设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    
    public void showProgressDialog() {
    	showProgressDialog("请等待");
    }
    
    public void showProgressDialog(String msg) {
    	// Each call makes a new dialog and overwrites myDialog, so later dismiss calls reach only
    	// the most recent one.
    	myDialog = CustomDialog.createLoadingDialog(context, msg);
    	myDialog.show();
    }
    
    public void dismissProgressDialog() {
    	if (myDialog != null)
    		myDialog.dismiss();
    }

    @Override
    protected void onResume() {
        //统计页面
        MobclickAgent.onPageStart(context.getClass().getName());
        //统计时长
        MobclickAgent.onResume(context);
        super.onResume();
    }

    @Override
    protected void onPause() {
        //onPageEnd 在 onPause 之前调用
        MobclickAgent.onPageEnd(context.getClass().getName());
        MobclickAgent.onPause(context);
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// Dismisses a dialog that is still showing before the activity window goes away, which
    	// would otherwise leak the dialog's window.
    	if (null!=myDialog&&myDialog.isShowing()) {
    		myDialog.dismiss();
    	}
    	super.onDestroy();
    }
}
