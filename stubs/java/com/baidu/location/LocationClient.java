// Stand-in for the Baidu location SDK's LocationClient: each start() reports one fix, later on the
// main thread, read from the system properties kuaihaowei.location.latitude/longitude (without both:
// a failed fix, type 62, with no coordinates or address) and .city/.street (optional); stop() drops a
// report not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * The option is ignored here; the SDK applies it, for example its scan span.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = currentFix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mainHandler.removeCallbacksAndMessages(null);
	}

	/** 系统属性给出的位置，没有经纬度时为定位失败的结果 */
	private static BDLocation currentFix() {
		String latitude = System.getProperty("kuaihaowei.location.latitude");
		String longitude = System.getProperty("kuaihaowei.location.longitude");
		try {
			if (latitude != null && longitude != null) {
				return new BDLocation(161, Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim()),
						System.getProperty("kuaihaowei.location.city"), System.getProperty("kuaihaowei.location.street"));
			}
		} catch (NumberFormatException e) {
		}
		return new BDLocation(62, Double.MIN_VALUE, Double.MIN_VALUE, null, null);
	}
}
