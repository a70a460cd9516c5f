/*
 * Shows a list of vouchers, each a map of strings, as rows that give the face value, the name and
 * an expiry line. Each row is inflated once, and its three text views are cached in a ViewHolder
 * kept in the row tag for reuse.
 */
package com.zalmenia.kuaihaowei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;

import java.util.List;
import java.util.Map;

public class VoucherAdapter extends BaseAdapter{

	private List<Map<String, String>> maps;
	private Context context;
	
	public VoucherAdapter(List<Map<String, String>> maps,Context context) {
		this.maps = maps;
		this.context = context;
	}


	@Override
	public int getCount() {
		// 返回当前适配器界面的总数
		int count = 0;
		// A null list shows no rows.
		if (maps != null) {
			count = maps.size();
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		// 返回指定位置的数据
		return maps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// 返回指定位置的ID
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String,String> map = maps.get(position);
		ViewHolder viewHolder;
		
		//创建和定义某一条目视图
		if (convertView == null) {
			viewHolder = new ViewHolder();
			//创建视图
			convertView = LayoutInflater.from(context).inflate(R.layout.my_voucher_view, null);
			//获取控件对象
			viewHolder.text_ticketvalue = (TextView) convertView.findViewById(R.id.text_ticketvalue);//优惠券面额
			viewHolder.ticketname = (TextView) convertView.findViewById(R.id.ticketname);//优惠券名称
			viewHolder.text_expstr = (TextView) convertView.findViewById(R.id.text_expstr);//有效期
			//设置到视图中
			convertView.setTag(viewHolder);
			
		}else {
			
			viewHolder = (ViewHolder)convertView.getTag();
			
		}
		viewHolder.text_ticketvalue.setText("￥"+map.get("ticketvalue"));
		viewHolder.ticketname.setText(map.get("ticketname"));
		
		// expday must hold an integer string; if it is not a number, Integer.valueOf throws
		// NumberFormatException.
		Integer residueDate = Integer.valueOf(map.get("expday"));
		
		String str="";
		// A negative count means the voucher has already expired. For example, "-3" gives 已过期3天,
		// while "5" gives 还有5天到期, and that second message reuses the raw string, not the parsed
		// number.
		if (residueDate < 0) {
			
			str += "已过期"+(-residueDate)+"天";
			
		}else {
			str = "还有"+map.get("expday")+"天到期";
		}
		
		// The expiry date is appended as given, after a fixed run of spaces.
		viewHolder.text_expstr.setText(str+"       有效期限至"+map.get("expdate"));
		return convertView;
	
	}
	
	/**
	 * 定义内部类
	 *
	 * viewHolder 对象的视图可以是空的（添加就有可以使用） 当视图不为空，视图的数据会被覆盖（不会是之前的）通过LayoutInflate
	 * 确保自己设置了显示数据
	 *
	 */
	class ViewHolder {
		public TextView text_ticketvalue;//优惠券面额
		public TextView ticketname;//优惠券名称
		public TextView text_expstr;//有效期
	}
}
