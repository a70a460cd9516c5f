// Stand-in for the Baidu location SDK's LocationClientOption: the options the app sets. The
// stand-in's fix does not depend on them (there is no GPS or coordinate conversion to choose).
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode locationMode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setOpenGps(boolean openGps) {
	}
}
