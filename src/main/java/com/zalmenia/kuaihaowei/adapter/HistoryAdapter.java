package com.zalmenia.kuaihaowei.adapter;

import android.content.Context;

import com.zalmenia.kuaihaowei.entity.Table_address;

import java.util.List;

/**
 * 历史定位地址列表适配器
 */
public class HistoryAdapter extends PoiRowAdapter<Table_address> {

	public HistoryAdapter(Context context, List<Table_address> addressList) {
		super(context, addressList);
	}

	@Override
	protected String name(Table_address item) {
		return item.getAddress();
	}
}
