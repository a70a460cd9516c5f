// Stand-in for the Baidu map SDK's SDKInitializer: the SDK's start-up. The stand-in's searches need
// no key, engine or native library, so there is nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}

	private SDKInitializer() {
	}
}
