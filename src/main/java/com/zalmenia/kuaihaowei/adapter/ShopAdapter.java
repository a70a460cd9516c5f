/*
 * Renders a list of ShopInfo records as shop rows. Each row shows the name, delivery time, sales
 * count, minimum order and delivery fee as text, plus a remote image loaded through BitmapUtils,
 * four flag icons, a five-star rating and a business-status label. getView reuses rows through a
 * ViewHolder stored in the view tag, so every call sets each widget again to overwrite what a
 * recycled row last showed. getCount tolerates a null list, but getItem and getView index the list
 * directly.
 */
package com.zalmenia.kuaihaowei.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmenia.kuaihaowei.R;
import com.zalmenia.kuaihaowei.entity.ShopInfo;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ShopAdapter extends BaseAdapter {

	private List<ShopInfo> list;
	private Context context;
	/**
	 * Created once per adapter and shared by all rows to load shop images.
	 */
	private BitmapUtils bitmapUtils;

	public ShopAdapter(List<ShopInfo> list, Context context) {
		this.list = list;
		this.context = context;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null list gives an empty list view.
		if (list != null) {
			count = list.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ShopInfo shopInfo = list.get(position);
		ViewHolder viewHolder;
		// Views are looked up only when a row is inflated; after that the holder is read back from
		// the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_shop, null);
			viewHolder.tvAvgsendtime = (TextView) convertView
					.findViewById(R.id.tv_avgsendtime);
			viewHolder.tvHassale = (TextView) convertView
					.findViewById(R.id.tv_hassale);
			viewHolder.tvSendupprice = (TextView) convertView
					.findViewById(R.id.tv_sendupprice);
			viewHolder.tvShippingfee = (TextView) convertView
					.findViewById(R.id.tv_shippingfee);
			viewHolder.tvShopname = (TextView) convertView
					.findViewById(R.id.tv_shopname);
			viewHolder.ivShop = (ImageView) convertView
					.findViewById(R.id.iv_shopimg);
			viewHolder.tvOnbussiness = (TextView) convertView
					.findViewById(R.id.tv_onbussiness);

			//优惠标识
			viewHolder.jian = (ImageView) convertView.findViewById(R.id.jian);
			viewHolder.mian = (ImageView) convertView.findViewById(R.id.mian);
			viewHolder.piao = (ImageView) convertView.findViewById(R.id.piao);
			viewHolder.quan = (ImageView) convertView.findViewById(R.id.quan);
			//星星评价
			viewHolder.star1 = (ImageView) convertView.findViewById(R.id.star1);
			viewHolder.star2 = (ImageView) convertView.findViewById(R.id.star2);
			viewHolder.star3 = (ImageView) convertView.findViewById(R.id.star3);
			viewHolder.star4 = (ImageView) convertView.findViewById(R.id.star4);
			viewHolder.star5 = (ImageView) convertView.findViewById(R.id.star5);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvShopname.setText(shopInfo.getShopName());
		viewHolder.tvAvgsendtime.setText(shopInfo.getAvgsendtime()+"分钟到达");
		viewHolder.tvHassale.setText("已销售" + shopInfo.getHasSale() + "份");
		viewHolder.tvSendupprice.setText("起送价" +shopInfo.getSendupPrice());
		viewHolder.tvShippingfee.setText("配送费" + shopInfo.getShippingfee());
		// Each flag string hides its icon only when it equals "0"; any other value shows it. A
		// null flag would throw NullPointerException from equals.
		viewHolder.jian.setVisibility(shopInfo.getJian().equals("0")?View.GONE:View.VISIBLE);
		viewHolder.mian.setVisibility(shopInfo.getMian().equals("0")?View.GONE:View.VISIBLE);
		viewHolder.piao.setVisibility(shopInfo.getPiao().equals("0")?View.GONE:View.VISIBLE);
		viewHolder.quan.setVisibility(shopInfo.getQuan().equals("0")?View.GONE:View.VISIBLE);
		
		// The shop's image string is passed as is to BitmapUtils, which loads it into ivShop.
		bitmapUtils.display(viewHolder.ivShop, shopInfo.getShopImg());
		//根据店铺的评分，判断亮星星 的个数 
		int shopscore = Integer.parseInt(shopInfo.getShopScore());
		
		// The score string is parsed with Integer.parseInt, which throws NumberFormatException for
		// text that is not a number. The switch lights the first N stars with icon_star and sets
		// the rest to icon_star_kong, so a score of 3 fills star1 to star3 and leaves star4 and
		// star5 empty.
		switch (shopscore) {
		case 0:
			viewHolder.star1.setBackgroundResource(R.drawable.icon_star_kong);
			viewHolder.star2.setBackgroundResource(R.drawable.icon_star_kong);
			viewHolder.star3.setBackgroundResource(R.drawable.icon_star_kong);
			viewHolder.star4.setBackgroundResource(R.drawable.icon_star_kong);
			viewHolder.star5.setBackgroundResource(R.drawable.icon_star_kong);
			break;
		case 1:
			viewHolder.star1.setBackgroundResource(R.drawable.icon_star);
			viewHolder.star2.setBackgroundResource(R.drawable.icon_star_kong);
			viewHolder.star3.setBackgroundResource(R.drawable.icon_star_kong);
			viewHolder.star4.setBackgroundResource(R.drawable.icon_star_kong);
			viewHolder.star5.setBackgroundResource(R.drawable.icon_star_kong);
			break;
		case 2:
			viewHolder.star1.setBackgroundResource(R.drawable.icon_star);
			viewHolder.star2.setBackgroundResource(R.drawable.icon_star);
			viewHolder.star3.setBackgroundResource(R.drawable.icon_star_kong);
			viewHolder.star4.setBackgroundResource(R.drawable.icon_star_kong);
			viewHolder.star5.setBackgroundResource(R.drawable.icon_star_kong);
			break;
		case 3:
			viewHolder.star1.setBackgroundResource(R.drawable.icon_star);
			viewHolder.star2.setBackgroundResource(R.drawable.icon_star);
			viewHolder.star3.setBackgroundResource(R.drawable.icon_star);
			viewHolder.star4.setBackgroundResource(R.drawable.icon_star_kong);
			viewHolder.star5.setBackgroundResource(R.drawable.icon_star_kong);
			break;
		case 4:
			viewHolder.star1.setBackgroundResource(R.drawable.icon_star);
			viewHolder.star2.setBackgroundResource(R.drawable.icon_star);
			viewHolder.star3.setBackgroundResource(R.drawable.icon_star);
			viewHolder.star4.setBackgroundResource(R.drawable.icon_star);
			viewHolder.star5.setBackgroundResource(R.drawable.icon_star_kong);
			
			break;
		case 5:
			viewHolder.star1.setBackgroundResource(R.drawable.icon_star);
			viewHolder.star2.setBackgroundResource(R.drawable.icon_star);
			viewHolder.star3.setBackgroundResource(R.drawable.icon_star);
			viewHolder.star4.setBackgroundResource(R.drawable.icon_star);
			viewHolder.star5.setBackgroundResource(R.drawable.icon_star);
			break;
		// A score outside 0 to 5 changes no star background, so a recycled row keeps the stars it
		// showed before.
		default:
			break;
		}
		// The label is hidden when the flag is "1" and shown for any other value, which is the
		// opposite of the test used for the flag icons above.
		viewHolder.tvOnbussiness.setVisibility(shopInfo.getOnbussiness().equals("1")? View.GONE:View.VISIBLE);
		
		return convertView;
	}

	/**
	 * Caches the child views of one item_shop row so that getView looks them up only once per
	 * inflated row.
	 */
	class ViewHolder {
		public TextView tvAvgsendtime;
		public TextView tvOnbussiness;
		public TextView tvHassale;
		public TextView tvSendupprice;
		public TextView tvShippingfee;
		public TextView tvShopname;
		public ImageView ivShop;
		public ImageView jian;
		public ImageView mian;
		public ImageView piao;
		public ImageView quan;
		
		public ImageView star1;
		public ImageView star2;
		public ImageView star3;
		public ImageView star4;
		public ImageView star5;
	}
}
