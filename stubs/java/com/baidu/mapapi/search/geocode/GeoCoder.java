// Stand-in for the Baidu map SDK's GeoCoder: the point of an address in a city, answered by the
// stand-in's SearchEngine (com.baidu.platform.a.b) through MessageDispatcher and delivered later on
// the main thread. Unknown address: a result with error RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.platform.a.b.SearchEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class GeoCoder {
	private final SearchEngine engine;
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
		engine = new SearchEngine(new SearchEngine.Callback() {
			@Override
			public void onResult(String json) {
				deliver(parse(json));
			}

			@Override
			public void onError(SearchResult.ERRORNO error) {
				deliver(new GeoCodeResult(error));
			}
		});
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean geocode(GeoCodeOption option) {
		engine.geocode(option.city, option.address);
		return true;
	}

	public void destroy() {
		engine.destroy();
		listener = null;
	}

	private void deliver(GeoCodeResult result) {
		if (listener != null) {
			listener.onGetGeoCodeResult(result);
		}
	}

	private static GeoCodeResult parse(String json) {
		if (json == null) {
			return new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND);
		}
		try {
			JSONObject result = new JSONObject(json);
			return new GeoCodeResult(new LatLng(result.getDouble("lat"), result.getDouble("lng")), result.getString("address"));
		} catch (JSONException e) {
			return new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND);
		}
	}
}
