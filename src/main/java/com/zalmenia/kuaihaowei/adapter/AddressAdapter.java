/*
 * Binds a list of string maps to address rows that show each map's "name", "phone" and "address"
 * values. Each row's edit button reports its entry to the Handler passed to the constructor, as a
 * message with what set to 1 and a Bundle holding "addressid", "address", "phone" and "name". The
 * list is held by reference and read again on every call, so the rows follow whatever the caller
 * has put in it.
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
import android.widget.Button;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;

import java.util.List;
import java.util.Map;

/**   
 * @Title: AddressAdapter.java 
 * @Package com.zalmenia.kuaihaowei.adapter 
 * 地址列表适配
 */
public class AddressAdapter extends BaseAdapter {

	private List<Map<String, String>> maps;
	private Context context;
	private Handler handler;

	public AddressAdapter(List<Map<String, String>> maps, Context context,
			Handler handler) {
		this.maps = maps;
		this.context = context;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows. getItem and getView index the list directly, so they
		// expect it to be non-null whenever the count is above zero.
		return maps != null ? maps.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return maps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, String> map = maps.get(position);
		ViewHolder holder;
		// A freshly inflated row stores its ViewHolder in its tag, so a recycled row skips the
		// findViewById lookups. The else branch relies on every convertView having come from this
		// branch.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_address_view, null);
			holder.text_username = (TextView) convertView
					.findViewById(R.id.text_username);
			holder.text_phone = (TextView) convertView
					.findViewById(R.id.text_phone);
			holder.text_address = (TextView) convertView
					.findViewById(R.id.text_address);
			holder.btn_eidt = (Button) convertView.findViewById(R.id.btn_eidt);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.text_username.setText(map.get("name"));
		holder.text_phone.setText(map.get("phone"));
		holder.text_address.setText(map.get("address"));
		// A new listener is set on every bind, which replaces the one a recycled row still held
		// for its old position.
		holder.btn_eidt.setOnClickListener(new editClick(position));
		return convertView;
	}

	class ViewHolder {
		public TextView text_username;
		public TextView text_phone;
		public TextView text_address;
		public Button btn_eidt;

	}
	   /**
	    * Keeps the row index rather than the map, so a click reads whichever map sits at that
	    * index when the button is pressed.
	    */
	   private class editClick implements View.OnClickListener {
		    private int myPosition;

		    public editClick(int position) {
		    	myPosition = position;
		    }

		    @Override
		    public void onClick(View v) {
		    	Map<String, String> map = maps.get(myPosition);
		    	// obtainMessage ties the message to this handler, so sendMessage delivers it to
		    	// that handler.
		    	Message msg = handler.obtainMessage();
		    	msg.what = 1;
		    	Bundle data = new Bundle();
		    	data.putString("addressid", map.get("addressid"));
		    	data.putString("address", map.get("address"));
		    	data.putString("phone", map.get("phone"));
		    	data.putString("name", map.get("name"));
		    	msg.setData(data);
		    	handler.sendMessage(msg);
		    }
		  
		}
}
