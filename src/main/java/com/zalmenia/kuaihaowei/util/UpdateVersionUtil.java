/*
 * Downloads an APK from a URL into the app's private files directory through xUtils, showing a
 * dialog with a progress bar and percentage text. Once the file arrives, it checks the package
 * name and signing certificates against the installed app. On a match it hands the file to the
 * system installer and finishes every activity tracked by App. A failed download or failed check
 * dismisses the dialog and shows a toast instead. The dialog lives in a field so the asynchronous
 * callbacks can reach it.
 */
package com.zalmenia.kuaihaowei.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmenia.kuaihaowei.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Arrays;

public class UpdateVersionUtil {
	
	/**
	 * Replaced on each updateVersion call; callbacks dismiss whichever dialog the field holds when
	 * they run.
	 */
	private AlertDialog mProgressDialog;

	/**
	 * Downloads the APK at path to the app's own files folder, shows a progress dialog, and installs
	 * the file only if its signature matches the installed app's.
	 */
	public void updateVersion(String path, final Context context) {
		mProgressDialog = new AlertDialog.Builder(context).create();
		mProgressDialog.setTitle("正在下载最新版本");
		View progressView = LayoutInflater.from(context).inflate(R.layout.dialog_update_version, null);
		final ProgressBar progressBar = (ProgressBar) progressView.findViewById(R.id.progressBar1);
		progressBar.setProgress(0);
		final TextView tvProgress = (TextView) progressView.findViewById(R.id.tv_progress);
		mProgressDialog.setView(progressView);
		mProgressDialog.show();

		// 下载文件
		HttpUtils httpUtils = new HttpUtils();
		 // A fixed file name, so every download targets the same path.
		 File apkFile = new File(context.getFilesDir(), "kuaihaowei.apk");
		// The flags are the xUtils download options for range resume (off: an earlier download is
		// not continued) and auto rename.
		httpUtils.download(path, apkFile.getAbsolutePath(), false, true, new RequestCallBack<File>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// Computed in long before narrowing, with integer division: 512000 of 2048000
				// bytes gives 51200000 / 2048000 = 25.
				int progress = (int) (current * 100 / total);
				tvProgress.setText("下载进度:" + progress + "%");
				progressBar.setProgress(progress);
				super.onLoading(total, current, isUploading);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mProgressDialog.dismiss();
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				File apk = responseInfo.result;
				if (!hasSameSignature(apk, context)) {
					// Removes the rejected file so it is not left in the files directory.
					apk.delete();
					mProgressDialog.dismiss();
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				mProgressDialog.dismiss();
				// 安装程序要能读取应用目录里的文件
				apk.setReadable(true, false);
				installApk(apk, context);
				// Runs right after the installer is started, so the app's tracked activities close
				// while it shows.
				App.getInstance().popAll();
			}
		});

	}

	/**
	 * True only if the archive parses, carries at least one signature, and has this app's package
	 * name. The installed app's signature array must also equal the archive's element by element,
	 * in the same order. Arrays.equals compares Signature objects, whose equals compares their
	 * bytes.
	 */
	private boolean hasSameSignature(File apk, Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void installApk(File apk, Context context) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
