/*
 * Sends a form POST through xUtils after adding three fixed body fields: the app's version name, a
 * channel number and a request source. A non-cancelable loading dialog is shown when the request
 * starts and dismissed on success or failure. On success the raw response body goes to the
 * caller's callback. On failure a toast built by getErrorMsg is shown instead, and the callback is
 * not called.
 */
package com.zalmenia.kuaihaowei.util;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.views.CustomDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class XutilsPost {
    /**
     * Receives the raw response string, only on success.
     */
    public interface IOAuthCallBack{
        void getIOAuthCallBack(String result);
    }

    public void doPost(final Context context, String url, RequestParams params, final IOAuthCallBack iOAuthCallBack){
        // A null params is replaced so the fixed fields can still be added; a caller's object is
        // changed in place.
        if (params == null) {
            params = new RequestParams();
        }
        final Dialog dialog= CustomDialog.createLoadingDialog(context);
        HttpUtils httpUtils = new HttpUtils();
        // A cache expiry of 20 * 1000 ms, that is 20 seconds, for this HttpUtils instance.
        httpUtils.configCurrentHttpCacheExpiry(20 * 1000);
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.addBodyParameter("version", pkg.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.addBodyParameter("channelno", "1");
        params.addBodyParameter("requestfrom", "android");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                iOAuthCallBack.getIOAuthCallBack(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                Toast.makeText(context,getErrorMsg(error),Toast.LENGTH_SHORT).show();
            }

        });

    }

    /**
     * Checks the types in order and maps each to a user message. Any other type gives an empty
     * string, so the toast shows no text. onFailure passes the xUtils HttpException, which takes
     * the fourth branch.
     */
    public static String getErrorMsg(Exception e) {
        String result;
        if (e instanceof SocketTimeoutException) {
            result = "网速过慢,请检查网络连接";
        } else if (e instanceof NoRouteToHostException) {
            result = "请检查网络连接";
        } else if (e instanceof UnknownHostException) {
            result = "无法访问网络,请检查网络连接";
        } else if (e instanceof HttpException) {
            result = "无法访问网络,请检查网络连接";
        } else {
            result = "";
        }
        return result;
    }
}
