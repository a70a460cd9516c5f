/*
 * Shows cart entries as rows with the goods name, buy number and line total, using the CarInfo
 * values of a map copied into an internal list. The constructor fills that list and setData clears
 * and refills it, in whatever order the map's entry set yields. The jia and jian images on each
 * row send the entry's section and own positions to the shared Handler, using GoodsAdapter's
 * message codes and Bundle keys. The handler therefore finds the goods by their place in the
 * category list, not by their row in the cart.
 */
package com.zalmenia.kuaihaowei.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.entity.CarInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**   
 * @Title: CarAdapter.java 
 * @Package com.zalmenia.kuaihaowei.adapter 
 * 购物车列表适配器
 */
public class CarAdapter extends BaseAdapter {
	
	private Context context;
	private Handler handler;
	/**
	 * The list is created once and is only cleared and refilled, so row indices are valid only
	 * until the next setData.
	 */
	private List<CarInfo> carList = new ArrayList<CarInfo>();
	
	public CarAdapter(Context context, Map<String, CarInfo> carInfoMap, Handler handler) {
		this.context = context;
		this.handler = handler;
		for (Map.Entry<String, CarInfo> entry : carInfoMap.entrySet()) {
			carList.add(entry.getValue());
		}
	}

	/**
	 * Only replaces the data. The caller must still tell the list view to redraw, or the rows keep
	 * showing the old entries.
	 */
	public void setData(Map<String, CarInfo> carMap){
		carList.clear();
		for (Map.Entry<String, CarInfo> entry : carMap.entrySet()) {
			carList.add(entry.getValue());
		}
	}
	@Override
	public int getCount() {
		
		return carList.size();
	}

	@Override
	public Object getItem(int position) {
		return carList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every CarInfo is expected to carry a non-null GoodsInfo, because each bind below reads
		// name, count and price from it.
		CarInfo carInfo = carList.get(position);
		ViewHolder holder = null;
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_car, null);
            holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_caritem_goodsname);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_caritem_count);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_caritem_goodsnum);
            holder.ivJia = (ImageView) convertView.findViewById(R.id.iv_caritem_jiahao);
            holder.ivJian = (ImageView) convertView.findViewById(R.id.iv_caritem_jianhao);
            convertView.setTag(holder);
        } else {
            // Get holder.
        	holder = (ViewHolder) convertView.getTag();
        }
        
        holder.tvGoodsName.setText(carInfo.getGoodsInfo().getGoodsName());
        // Appending the count to "" makes it a String. A bare int passed to setText would be taken
        // as a resource id.
        holder.tvNumber.setText(carInfo.getGoodsInfo().getBuyNumber()+"");
        // Line total is price times count, e.g. "2.5" x 3 gives 7.50, shown with two decimals. A
        // price that is not a number throws NumberFormatException.
        double count = (Double.parseDouble(carInfo.getGoodsInfo().getGoodsPrice())*carInfo.getGoodsInfo().getBuyNumber());
        holder.tvCount.setText("￥ "+String.format("%.2f", count));
        
        // The listeners carry CarInfo's section and own positions instead of the row index. This
        // lets a cart row map back to its goods entry whatever its place in this list.
        holder.ivJia.setOnClickListener(new jiaClick(carInfo.getSectionPosition(), carInfo.getMyPosition()));
        holder.ivJian.setOnClickListener(new jianClick(carInfo.getSectionPosition(), carInfo.getMyPosition()));
		return convertView;
	}

	class ViewHolder {
		public TextView tvGoodsName;
		public TextView tvCount;
		public TextView tvNumber;
		public ImageView ivJia;
		public ImageView ivJian;
	
	}
	
	/**
	 * +
	 */
	private class jiaClick implements View.OnClickListener {

		/**
		 * Category index and index within that category, copied from CarInfo when the row is
		 * bound.
		 */
		private int sectionPosition;
		private int myPosition;

		public jiaClick(int sectionPosition, int myPosition) {
			this.sectionPosition = sectionPosition;
			this.myPosition = myPosition;
		}

		@Override
		public void onClick(View v) {
			// A fresh message is taken from the handler on each click, so repeated taps send
			// separate messages.
			Message msg = handler.obtainMessage();
			// The same codes as GoodsAdapter, so both lists can share one handler.
			msg.what = GoodsAdapter.MESSAGEWHAT_JIA;
			Bundle data = new Bundle();
			data.putInt("sectionPosition", sectionPosition);
			data.putInt("myPosition", myPosition);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	  /**
     * -
     */
    private class jianClick implements View.OnClickListener {

	/**
	 * Holds the same two indices as jiaClick. Only the message code sent differs.
	 */
	private int sectionPosition;
	private int myPosition;

	public jianClick(int sectionPosition, int myPosition) {
	    this.sectionPosition = sectionPosition;
	    this.myPosition = myPosition;
	}

	@Override
	public void onClick(View v) {
	    Message msg = handler.obtainMessage();
	    // MESSAGEWHAT_JIAN is the code that GoodsAdapter's jian images also send, so the handler
	    // treats both lists alike.
	    msg.what = GoodsAdapter.MESSAGEWHAT_JIAN;
	    Bundle data = new Bundle();
	    data.putInt("sectionPosition", sectionPosition);
	    data.putInt("myPosition", myPosition);
	    msg.setData(data);
	    handler.sendMessage(msg);
	}
    }
}
