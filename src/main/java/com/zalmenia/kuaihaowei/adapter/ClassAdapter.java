/*
 * Shows the category names for the left-hand list and highlights one selected row. When a
 * category's buy number is above zero, that number is appended in parentheses. setSelectPosition
 * only stores the index; the highlight is drawn in getView, so the list must be redrawn before it
 * moves.
 */
package com.zalmenia.kuaihaowei.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.entity.GoodsClass;

import java.util.List;

/**   
 * @Title: ClassAdapter.java 
 * @Package com.zalmenia.kuaihaowei.adapter 
 * 左侧商品列表适配器
 */
@SuppressLint("ResourceAsColor")
public class ClassAdapter extends BaseAdapter{

	private List<GoodsClass> classList;
	private Context context;
	/**
	 * Starts at 0, so the first category is highlighted before any selection is made. An index
	 * outside the list highlights no row.
	 */
	private int selectPosition = 0;

	public ClassAdapter(List<GoodsClass> classList, Context context) {
		this.classList = classList;
		this.context = context;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view asks for no positions.
		return classList != null ? classList.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		return classList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsClass goodsClass = classList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_class, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.tv_classname);
			convertView.setTag(holder);
		} else {
			// Get holder.
			holder = (ViewHolder) convertView.getTag();
		}
		// For example, "Fruit" with buy number 3 shows "Fruit(3)", and with 0 it shows just
		// "Fruit".
		holder.text.setText((goodsClass.getBuyNumber() == 0)?goodsClass.getCat_name():goodsClass.getCat_name()+"("+goodsClass.getBuyNumber()+")");
		// Both branches set the background and the text colour. A recycled view may still carry
		// the highlight of the row it showed before.
		if (selectPosition == position) {
			holder.text.setBackgroundResource(R.drawable.classname_rightbg);
			holder.text.setTextColor(context.getResources().getColor(R.color.orange));
		}else {
			holder.text.setBackgroundResource(android.R.color.transparent);
			holder.text.setTextColor(context.getResources().getColor(R.color.txt_title));
		}
		return convertView;
	}
	
	class ViewHolder {
		public TextView text;
	}
}
