// Stand-in for the Baidu map SDK's SuggestionResult: the places whose name holds the keyword
// (getAllSuggestions() is null when there is none or error is not NO_ERROR).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

	public static class SuggestionInfo {
		/** 地点名称 */
		public String key;
		public String city;
		public String district;
	}

	private List<SuggestionInfo> suggestions;

	SuggestionResult(ERRORNO error) {
		this.error = error;
	}

	SuggestionResult(List<SuggestionInfo> suggestions) {
		this.suggestions = suggestions;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
