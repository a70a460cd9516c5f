// Stand-in for the Baidu map SDK's PoiInfo: a point of interest. The app only declares a list of
// them and reads no member, so the stand-in has none.
package com.baidu.mapapi.search.core;

public class PoiInfo {
}
