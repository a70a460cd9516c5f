package com.zalmenia.kuaihaowei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.zalmenia.kuaihaowei.R;

import java.util.List;

/**
 * 地点搜索建议列表适配器
 */
public class PoiAdapter extends BaseAdapter {

	private Context context;
	private List<SuggestionInfo> suggestionList;

	public PoiAdapter(Context context, List<SuggestionInfo> suggestionList) {
		this.context = context;
		this.suggestionList = suggestionList;
	}

	/**
	 * 替换数据，调用后需notifyDataSetChanged
	 */
	public void setData(List<SuggestionInfo> suggestionList) {
		this.suggestionList = suggestionList;
	}

	@Override
	public int getCount() {
		return suggestionList != null ? suggestionList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return suggestionList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_poi, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_poiname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(suggestionList.get(position).key);
		return convertView;
	}

	class ViewHolder {
		public TextView tvName;
	}
}
