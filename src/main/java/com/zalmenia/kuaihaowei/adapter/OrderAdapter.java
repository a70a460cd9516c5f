/*
 * Shows orders with shop name, total price, time, shop picture and a status cell. An unpaid order
 * with pay style "4" or "5" turns that cell into an orange pay button. Tapping it sends the row
 * position to the Handler given in the constructor.
 */
package com.zalmenia.kuaihaowei.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.entity.OrderInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**   
 * @Title: OrderAdapter.java 
 * @Package com.zalmenia.kuaihaowei.adapter 
 * 订单适配器
 */
public class OrderAdapter extends BaseAdapter {
	private List<OrderInfo> orderInfos;
	private Context context;
	private BitmapUtils bitmapUtils;
	private Handler handler;
	
	public OrderAdapter(List<OrderInfo> orderInfos, Context context,Handler handler) {
		this.orderInfos = orderInfos;
		this.context = context;
		// One BitmapUtils for the adapter loads every shop picture in the list.
		this.bitmapUtils = new BitmapUtils(context);
		this.handler = handler;
	}
	@Override
	public int getCount() {
		// A null list gives zero rows; getItem and getView index the list without checking it.
		return orderInfos != null ? orderInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return orderInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderInfo order = orderInfos.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_items, null);
			holder.text_order_name = (TextView) convertView
					.findViewById(R.id.text_order_name);
			holder.text_orderamount = (TextView) convertView
					.findViewById(R.id.text_orderamount);
			holder.text_ordertime = (TextView) convertView
					.findViewById(R.id.text_ordertime);
			holder.img_shoppic = (ImageView) convertView
					.findViewById(R.id.img_shoppic);
			holder.text_orderstatus = (TextView) convertView
					.findViewById(R.id.text_orderstatus);
			convertView.setTag(holder);
		} else {
			// Get holder.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_order_name.setText(order.getShopname());
		holder.text_orderamount.setText("总价:￥"+order.getOrderamount());
		holder.text_ordertime.setText(order.getOrdertime()); 
		// 支付方式为4或5时显示付款按钮，其他情况恢复状态文字的颜色并去掉付款点击
		holder.text_orderstatus.setTextColor(context.getResources().getColor(R.color.txt_title));
		holder.text_orderstatus.setOnClickListener(null);
		// Paystatus and paystyle are compared with equals, so both must be non-null for every
		// order. Example: paystatus "0" with paystyle "5" shows 付款 with a payClick, while
		// paystatus "1" with paystyle "5" shows the order status.
		if (order.getPaystatus().equals("0")) {
			// Paystyle "3" and any other style but 4 and 5 show the status text.
			if (order.getPaystyle().equals("3")) {
				holder.text_orderstatus.setText(order.getOrderstatus());
			}else if (order.getPaystyle().equals("4")||order.getPaystyle().equals("5")) {
				holder.text_orderstatus.setText("付款");
				holder.text_orderstatus.setTextColor(context.getResources().getColor(R.color.orange));
				holder.text_orderstatus.setOnClickListener(new payClick(position));
			}else {
				holder.text_orderstatus.setText(order.getOrderstatus());
			}
		}else {
			holder.text_orderstatus.setText(order.getOrderstatus());
		}
		// Called on every bind, so a recycled row's image is replaced with this order's shop
		// picture.
		bitmapUtils.display(holder.img_shoppic, order.getShoppic());
		return convertView;
	}

	class ViewHolder {
		public ImageView img_shoppic;
		public TextView text_orderstatus;
		public TextView text_order_name;
		public TextView text_orderamount;
		public TextView text_ordertime;
	}
	
	   /**
	    * Stores the adapter position when the row is bound.
	    */
	   private class payClick implements View.OnClickListener {
		   private int position;
		   public payClick(int position) {
	          this.position = position;
	   }
		    @Override
		    public void onClick(View v) {
		    	Message msg = handler.obtainMessage();
		    	// The position is boxed into an Integer in obj. No Bundle is attached, so the
		    	// receiver reads the row index from obj.
		    	msg.obj = position;
		    	handler.sendMessage(msg);
		    }
		  
		}
}
