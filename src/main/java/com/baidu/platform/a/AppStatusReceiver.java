/*
 * On every broadcast, compares the string returned by a.c(context) with b.g(), passes the new
 * string to b.a only when the two differ, and then calls a.a(context).
 */
package com.baidu.platform.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.platform.a.c.a;
import com.baidu.platform.a.c.b;

public class AppStatusReceiver extends BroadcastReceiver {
	public static final String TAG = AppStatusReceiver.class.getSimpleName();

	//app status update
	public void update(Context context){
		//App status update
		String updateString;
		// 在唤醒页面之前，先更新App状态
		updateString = a.c(context);
		if (!b.g().equals(updateString)) {
	    	// 本地app记录的状态和最新状态不一致
			b.a(updateString);
		}
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		update(context);
		a.a(context);
	}
}
