// Stand-in for the Baidu map SDK's SearchResult: base of the search answers, with their error.
// The ERRORNO values are those the stand-in's search engine (com.baidu.platform.a.b.SearchEngine)
// produces.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		/** 成功 */
		NO_ERROR,
		/** 没有找到结果 */
		RESULT_NOT_FOUND,
		/** 检索条件不全(没有关键字、地址或城市) */
		SEARCH_OPTION_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
