// Stand-in for the Baidu location SDK's BDLocationListener: receives each fix of a LocationClient
// (a failed one when the device has none), on the main thread.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
