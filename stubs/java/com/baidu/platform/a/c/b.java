// Stand-in for the Baidu SDK's app-status store that AppStatusReceiver calls: the last recorded
// status, kept in memory for the process ("" until one is recorded).
package com.baidu.platform.a.c;

public class b {
	private static volatile String status = "";

	/** 上次记录的状态，初始为"" */
	public static String g() {
		return status;
	}

	/** 记录状态 */
	public static void a(String newStatus) {
		status = newStatus != null ? newStatus : "";
	}

	private b() {
	}
}
