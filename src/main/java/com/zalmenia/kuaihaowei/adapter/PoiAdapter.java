package com.zalmenia.kuaihaowei.adapter;

import android.content.Context;

import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;

import java.util.List;

/**
 * 地点搜索建议列表适配器
 */
public class PoiAdapter extends PoiRowAdapter<SuggestionInfo> {

	public PoiAdapter(Context context, List<SuggestionInfo> suggestionList) {
		super(context, suggestionList);
	}

	@Override
	protected String name(SuggestionInfo item) {
		return item.key;
	}
}
