// Stand-in for the Baidu SDK's app-status helper that AppStatusReceiver calls: c(Context) gives
// "<package>:<versionName>:foreground|background"; a(Context), the wake-up, does nothing.
package com.baidu.platform.a.c;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

/**
 * Builds the status string from the package's version name and whether this process is the
 * foreground one; a(Context) has an empty body here.
 */
public class a {

	/** 当前App状态 */
	public static String c(Context context) {
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "";
		}
		return context.getPackageName() + ":" + versionName + ":" + (isForeground(context) ? "foreground" : "background");
	}

	/** 唤醒 */
	public static void a(Context context) {
	}

	private static boolean isForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
		if (processes == null) {
			return false;
		}
		for (RunningAppProcessInfo info : processes) {
			if (info.pid == Process.myPid()) {
				return info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	private a() {
	}
}
