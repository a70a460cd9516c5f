package com.zalmenia.kuaihaowei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;

import java.util.List;
import java.util.Map;

/**
 * 自定义选择对话框列表适配器，选中项显示对勾
 */
public class CustomAdapter extends BaseAdapter {

	private List<Map<String, String>> dataList;
	private Context context;
	/** 选中项，-1表示未选择 */
	private int selectPosition;
	/** 列表项中要显示的键名 */
	private String named;

	public CustomAdapter(List<Map<String, String>> dataList, Context context,
			int selectPosition, String named) {
		this.dataList = dataList;
		this.context = context;
		this.selectPosition = selectPosition;
		this.named = named;
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	/**
	 * 设置选中项并刷新列表
	 */
	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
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
					R.layout.item_menu, null);
			holder.ivItem = (ImageView) convertView.findViewById(R.id.iv_item);
			holder.tvItem = (TextView) convertView.findViewById(R.id.tv_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvItem.setText(dataList.get(position).get(named));
		if (selectPosition == position) {
			holder.ivItem.setImageResource(R.drawable.icon_xuanzhong);
			holder.ivItem.setVisibility(View.VISIBLE);
		} else {
			holder.ivItem.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView ivItem;
		public TextView tvItem;
	}
}
