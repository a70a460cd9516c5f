/*
 * Feeds a list widget from a JSONArray of status entries, one row per element, and draws each row
 * as a numbered step with connector lines above and below. getCount and getView read the same
 * array the caller passed in. Each row is inflated once and its child views are cached in a
 * ViewHolder kept as the row's tag, so a recycled row skips the lookups.
 */
package com.zalmenia.kuaihaowei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;
import com.lidroid.xutils.BitmapUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStatusAdapter extends BaseAdapter{

	private JSONArray jsons;
	private Context context;
	//获取图片工具
	private BitmapUtils bitmapUtils;

	public OrderStatusAdapter(JSONArray jsons, Context context) {
		this.jsons = jsons;
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		//返回当前适配器的数量
		int count = 0;
		// A null array yields zero rows instead of failing.
		if (jsons != null) {
			count = jsons.length();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		//返回当前对象
		Object object = null;
		try {
			// An index the array cannot supply raises JSONException, which is printed, and the
			// method then returns null.
			object = jsons.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		//返回当前ID
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {



			try {
				JSONObject json = jsons.getJSONObject(position);
				ViewHolder viewHolder;
				// Only a fresh row is inflated and searched for its views; a recycled convertView
				// already carries its holder in its tag.
				if (convertView == null) {
					viewHolder = new ViewHolder();
					//创建视图
					convertView = LayoutInflater.from(context).inflate(R.layout.order_detailed_status_items,null);
					//获取控件
					viewHolder.tv_yuan = (TextView) convertView.findViewById(R.id.tv_yuan);
					viewHolder.tv_order_title = (TextView) convertView.findViewById(R.id.tv_order_title);
					viewHolder.tv_order_desc = (TextView) convertView.findViewById(R.id.tv_order_desc);
					viewHolder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
					viewHolder.line_shang = convertView.findViewById(R.id.line_shang);
					viewHolder.line_xia = convertView.findViewById(R.id.line_xia);
					//设置对象 
					convertView.setTag(viewHolder);
				}else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				//第一条隐藏上方连线，最后一条隐藏下方连线
				viewHolder.line_shang.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
				// With three entries, row 0 hides only its top line, row 2 hides only its bottom
				// line and row 1 shows both; a single entry hides both.
				viewHolder.line_xia.setVisibility(position == jsons.length()-1 ? View.GONE : View.VISIBLE);
				//设置控件数据
				viewHolder.tv_order_title.setText(json.getString("ordertext"));
				viewHolder.tv_order_desc.setText(json.getString("text"));
				viewHolder.tv_order_time.setText(json.getString("time"));
				// Numbering starts at 1, so position 0 shows 1.
				viewHolder.tv_yuan.setText(String.valueOf(position+1));

			} catch (JSONException e) {
				e.printStackTrace();
			}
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
		public TextView tv_yuan;
		public TextView tv_order_title;
		public TextView tv_order_desc;
		public TextView tv_order_time;
		public View line_shang;
		public View line_xia;

	}
}
