/*
 * Lists the goods of one order as read-only rows showing the name, the price after "￥" and the
 * quantity after "x". For example, price "12" with buy number 3 shows "￥12" and "x3". Rows have no
 * listeners, and the list is held by reference and read again on each call.
 */
package com.zalmenia.kuaihaowei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.entity.GoodsInfo;

import java.util.List;

/**   
 * @Title: OrderDetailedGoodsAdapter.java 
 * @Package com.zalmenia.kuaihaowei.adapter 
 * 订单详情商品列表ListView
 */
public class OrderDetailedGoodsAdapter extends BaseAdapter {

	private List<GoodsInfo> goodsInfos;
	private Context context;

	public OrderDetailedGoodsAdapter(List<GoodsInfo> goodsInfos, Context context) {
		this.goodsInfos = goodsInfos;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the list view asks for no positions and the unchecked
		// get calls below are not reached.
		return goodsInfos != null ? goodsInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return goodsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodsInfo good = goodsInfos.get(position);
		ViewHolder holder = null;
		// A new row stores its ViewHolder in its tag; a recycled row takes the holder back from
		// the tag and only has its texts replaced.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_detailed_good_itmes, null);
			holder.text_goodname = (TextView) convertView
					.findViewById(R.id.text_goodname);
			holder.text_price = (TextView) convertView
					.findViewById(R.id.text_price);
			holder.text_goodsnumber = (TextView) convertView
					.findViewById(R.id.text_goodsnumber);

			convertView.setTag(holder);
		} else {
			// Get holder.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_goodname.setText(good.getGoodsName());
		holder.text_price.setText("￥"+good.getGoodsPrice());
		// Concatenating with "x" turns the int into text. A bare int passed to setText would be
		// taken as a resource id.
		holder.text_goodsnumber.setText("x"+good.getBuyNumber());
		return convertView;
	}

	class ViewHolder {
		public TextView text_goodname;
		public TextView text_price;
		public TextView text_goodsnumber;

	}

}
