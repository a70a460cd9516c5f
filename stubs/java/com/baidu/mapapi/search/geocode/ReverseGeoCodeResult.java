// Stand-in for the Baidu map SDK's ReverseGeoCodeResult: the answer of a reverse geocoding, which
// the app never asks for (it only appears in OnGetGeoCoderResultListener).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
