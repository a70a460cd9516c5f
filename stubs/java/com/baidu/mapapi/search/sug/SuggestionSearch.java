// Stand-in for the Baidu map SDK's SuggestionSearch: place suggestions for a keyword in a city,
// answered by the stand-in's SearchEngine (com.baidu.platform.a.b) through MessageDispatcher and
// delivered later on the main thread. No match: a result with error RESULT_NOT_FOUND and no list.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.baidu.platform.a.b.SearchEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions here come only from SearchEngine's fixed table of places and arrive later on the
 * main thread, while the Baidu SDK answers them from Baidu's online search service.
 */
public class SuggestionSearch {
	private final SearchEngine engine;
	private OnGetSuggestionResultListener listener;

	private SuggestionSearch() {
		engine = new SearchEngine(new SearchEngine.Callback() {
			@Override
			public void onResult(String json) {
				deliver(parse(json));
			}

			@Override
			public void onError(SearchResult.ERRORNO error) {
				deliver(new SuggestionResult(error));
			}
		});
	}

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		engine.suggest(option.keyword, option.city);
		return true;
	}

	public void destroy() {
		engine.destroy();
		listener = null;
	}

	private void deliver(SuggestionResult result) {
		if (listener != null) {
			listener.onGetSuggestionResult(result);
		}
	}

	private static SuggestionResult parse(String json) {
		if (json == null) {
			return new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND);
		}
		try {
			JSONArray list = new JSONObject(json).getJSONArray("list");
			List<SuggestionInfo> suggestions = new ArrayList<SuggestionInfo>();
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				SuggestionInfo info = new SuggestionInfo();
				info.key = item.getString("key");
				info.city = item.getString("city");
				info.district = item.getString("district");
				suggestions.add(info);
			}
			return new SuggestionResult(suggestions);
		} catch (JSONException e) {
			return new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND);
		}
	}
}
