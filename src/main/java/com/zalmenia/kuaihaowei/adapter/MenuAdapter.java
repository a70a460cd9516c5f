package com.zalmenia.kuaihaowei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.entity.SortInfo;

import java.util.List;

/**
 * 首页分类、排序、优惠下拉菜单适配器
 */
public class MenuAdapter extends BaseAdapter {

	private List<SortInfo> sortList;
	private Context context;
	/** 选中项 */
	private int selectedPosition = -1;

	public MenuAdapter(List<SortInfo> sortList, Context context) {
		this.sortList = sortList;
		this.context = context;
	}

	/**
	 * 不会自己刷新，调用后需notifyDataSetChanged
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return sortList != null ? sortList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return sortList.get(position);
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
					R.layout.item_popmenu, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_sortname);
			holder.ivSelect = (ImageView) convertView
					.findViewById(R.id.iv_itemselect);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(sortList.get(position).getName());
		if (selectedPosition == position) {
			holder.tvName.setTextColor(context.getResources().getColor(
					R.color.orange));
			holder.ivSelect.setVisibility(View.VISIBLE);
		} else {
			holder.tvName.setTextColor(context.getResources().getColor(
					R.color.txt_title));
			holder.ivSelect.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tvName;
		public ImageView ivSelect;
	}
}
