package com.zalmenia.kuaihaowei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.entity.Table_address;

import java.util.List;

/**
 * 历史定位地址列表适配器
 */
public class HistoryAdapter extends BaseAdapter {

	private Context context;
	private List<Table_address> addressList;

	public HistoryAdapter(Context context, List<Table_address> addressList) {
		this.context = context;
		this.addressList = addressList;
	}

	/**
	 * 替换数据，调用后需notifyDataSetChanged
	 */
	public void setData(List<Table_address> addressList) {
		this.addressList = addressList;
	}

	@Override
	public int getCount() {
		return addressList != null ? addressList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return addressList.get(position);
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
		holder.tvName.setText(addressList.get(position).getAddress());
		return convertView;
	}

	class ViewHolder {
		public TextView tvName;
	}
}
