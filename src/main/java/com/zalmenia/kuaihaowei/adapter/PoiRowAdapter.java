package com.zalmenia.kuaihaowei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;

import java.util.List;

/**
 * 一行一个名称的列表适配器（item_poi），子类给出每项的名称
 */
public abstract class PoiRowAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list;

	public PoiRowAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 替换数据，调用后需notifyDataSetChanged
	 */
	public void setData(List<T> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
		holder.tvName.setText(name(list.get(position)));
		return convertView;
	}

	/**
	 * 一项显示的名称
	 */
	protected abstract String name(T item);

	class ViewHolder {
		public TextView tvName;
	}
}
