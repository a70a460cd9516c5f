// Stand-in for the Baidu search SDK's engine behind SuggestionSearch and GeoCoder: answers from a
// small table of places (PLACES) through the app's MessageDispatcher (a Message what 2000,
// arg1 type, arg2 error, on the main thread; the result JSON kept by type for d.b(type)).
// Types: 14 suggestion {"list":[{"key","city","district","lat","lng"}]}: names holding the keyword,
//   in the option's city if any; 11 geocode {"address","lat","lng"}: [city[市]][district]name.
// Errors: 2 no match -> RESULT_NOT_FOUND; 3 no keyword, city or address (the dispatcher maps it
//   to 11) -> SEARCH_OPTION_ERROR.
package com.baidu.platform.a.b;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Matches keywords and addresses only against the fixed PLACES table and hands each answer to the
 * main thread through MessageDispatcher, whereas the Baidu SDK answers these searches from Baidu's
 * online service.
 */
public class SearchEngine implements b, d {
	public static final int TYPE_GEOCODE = 11;
	public static final int TYPE_SUGGESTION = 14;
	public static final int ERROR_NOT_FOUND = 2;
	public static final int ERROR_OPTION = 3;

	/** 检索结果的接收者(在主线程回调) */
	public interface Callback {
		/** json为结果，可能为null */
		void onResult(String json);

		void onError(SearchResult.ERRORNO error);
	}

	private static class Place {
		final String name;
		final String district;
		final String city;
		final double latitude;
		final double longitude;

		Place(String name, String district, String city, double latitude, double longitude) {
			this.name = name;
			this.district = district;
			this.city = city;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	/** 地点表 */
	private static final Place[] PLACES = {
			new Place("天安门", "东城区", "北京", 39.915119, 116.403963),
			new Place("王府井", "东城区", "北京", 39.914112, 116.411623),
			new Place("西单", "西城区", "北京", 39.913574, 116.374279),
			new Place("中关村", "海淀区", "北京", 39.983424, 116.307696),
			new Place("北京大学", "海淀区", "北京", 39.992984, 116.310905),
			new Place("三里屯", "朝阳区", "北京", 39.936404, 116.455036),
			new Place("国贸", "朝阳区", "北京", 39.909002, 116.460791),
			new Place("北京南站", "丰台区", "北京", 39.865246, 116.378517),
			new Place("外滩", "黄浦区", "上海", 31.240018, 121.490317),
			new Place("人民广场", "黄浦区", "上海", 31.232280, 121.475164),
			new Place("南京东路", "黄浦区", "上海", 31.238068, 121.484724),
			new Place("陆家嘴", "浦东新区", "上海", 31.239703, 121.499718),
			new Place("徐家汇", "徐汇区", "上海", 31.195560, 121.436890),
			new Place("上海火车站", "静安区", "上海", 31.249571, 121.455708) };

	private final MessageDispatcher dispatcher = new MessageDispatcher();
	private final Map<Integer, String> results = new HashMap<Integer, String>();
	private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			results.put(msg.arg1, (String) msg.obj);
			dispatcher.handleMessage(msg);
			return true;
		}
	});
	private Callback callback;

	public SearchEngine(Callback callback) {
		this.callback = callback;
		dispatcher.setListener(this);
		dispatcher.setObserver(this);
	}

	/** 地点建议检索，结果类型14 */
	public void suggest(String keyword, String city) {
		if (keyword == null || keyword.trim().length() == 0) {
			send(TYPE_SUGGESTION, ERROR_OPTION, null);
			return;
		}
		String word = keyword.trim();
		JSONArray list = new JSONArray();
		try {
			for (Place place : PLACES) {
				if (place.name.contains(word) && (isEmpty(city) || sameCity(place.city, city))) {
					JSONObject info = new JSONObject();
					info.put("key", place.name);
					info.put("city", place.city);
					info.put("district", place.district);
					info.put("lat", place.latitude);
					info.put("lng", place.longitude);
					list.put(info);
				}
			}
			if (list.length() == 0) {
				send(TYPE_SUGGESTION, ERROR_NOT_FOUND, null);
				return;
			}
			send(TYPE_SUGGESTION, 0, new JSONObject().put("list", list).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 地理编码，结果类型11 */
	public void geocode(String city, String address) {
		if (isEmpty(city) || isEmpty(address)) {
			send(TYPE_GEOCODE, ERROR_OPTION, null);
			return;
		}
		String rest = address.trim();
		String cityName = cityName(city);
		if (rest.startsWith(cityName + "市")) {
			rest = rest.substring(cityName.length() + 1);
		} else if (rest.startsWith(cityName)) {
			rest = rest.substring(cityName.length());
		}
		try {
			for (Place place : PLACES) {
				if (sameCity(place.city, city) && (rest.equals(place.name) || rest.equals(place.district + place.name))) {
					JSONObject json = new JSONObject();
					json.put("address", address);
					json.put("lat", place.latitude);
					json.put("lng", place.longitude);
					send(TYPE_GEOCODE, 0, json.toString());
					return;
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		send(TYPE_GEOCODE, ERROR_NOT_FOUND, null);
	}

	/** 不再回调，丢弃未送出的结果 */
	public void destroy() {
		callback = null;
		handler.removeCallbacksAndMessages(null);
		dispatcher.setListener(null);
		dispatcher.reset();
	}

	private void send(int type, int error, String json) {
		Message msg = handler.obtainMessage(2000, type, error, json);
		handler.sendMessage(msg);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 去掉末尾的"市" */
	private static String cityName(String city) {
		String name = city.trim();
		return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
	}

	private static boolean sameCity(String placeCity, String city) {
		return placeCity.equals(cityName(city));
	}

	// d: 结果存取

	@Override
	public String b(int type) {
		return results.get(type);
	}

	// b: MessageDispatcher的回调

	@Override
	public void a(int error) {
		if (callback != null) {
			callback.onError(error == ERROR_NOT_FOUND ? SearchResult.ERRORNO.RESULT_NOT_FOUND
					: SearchResult.ERRORNO.SEARCH_OPTION_ERROR);
		}
	}

	/** 类型11 */
	@Override
	public void a(String result) {
		if (callback != null) {
			callback.onResult(result);
		}
	}

	/** 类型14 */
	@Override
	public void h(String result) {
		if (callback != null) {
			callback.onResult(result);
		}
	}

	// 以下类型本引擎不产生

	@Override
	public void b(String result) {
	}

	@Override
	public void c(String result) {
	}

	@Override
	public void d(String result) {
	}

	@Override
	public void e(String result) {
	}

	@Override
	public void f(String result) {
	}

	@Override
	public void g(String result) {
	}

	@Override
	public void i(String result) {
	}

	@Override
	public void j(String result) {
	}

	@Override
	public void k(String result) {
	}
}
