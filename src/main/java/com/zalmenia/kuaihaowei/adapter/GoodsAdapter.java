/*
 * Flattens a list of GoodsClass into one item list for a pinned-section list view: a header item
 * for each category, followed by one item for each of its goods. initData runs once, in the
 * constructor, and records for each item its category index, flat list index and index within the
 * category. Goods rows show name, sales, price, picture and buy number. Their jia, jian and
 * picture clicks send the item's category index and own index to the Handler. The onBussiness
 * value, compared with "1", decides whether the jia image may show. The item list is not rebuilt
 * if classList later gains or loses entries. The GoodsClass and GoodsInfo objects are shared,
 * though, so changed buy numbers appear on the next bind.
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
import com.zalmenia.kuaihaowei.entity.GoodsClass;
import com.zalmenia.kuaihaowei.entity.GoodsInfo;
import com.zalmenia.kuaihaowei.views.PinnedSectionListView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**   
 * @Title: GoodsAdapter.java 
 * @Package com.zalmenia.kuaihaowei.adapter 
 * 右侧商品列表适配器
 */
public class GoodsAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

    /**
     * Message codes sent to the handler; CarAdapter sends the same codes.
     */
    public static final int MESSAGEWHAT_JIA = 291;
    public static final int MESSAGEWHAT_JIAN = 1110;
    public static final int MESSAGEWHAT_TU = 1929;
    private Context context;
    private Handler handler;
    /**
     * Read only by initData, which takes its category and goods structure once.
     */
    private List<GoodsClass> classList;
    private List<Item> itemList = new ArrayList<Item>();
    private String onBussiness;
    /**
     * One BitmapUtils for the adapter loads every goods picture shown in the rows.
     */
    private BitmapUtils bitmapUtils;

    /**
     * onBussiness must be non-null, because getView calls equals on it for every goods row.
     */
    public GoodsAdapter(List<GoodsClass> classList, Context context,
	    Handler handler, String onBussiness) {
	this.context = context;
	this.handler = handler;
	this.classList = classList;
	bitmapUtils = new BitmapUtils(context);
	this.onBussiness = onBussiness;
	initData();
    }

    /**
     * 根据数据生成Item
     */
    private void initData() {
	// Trace: two categories with 2 and 1 goods give a header at 0 (section 0), goods at 1 and 2
	// (section 0, myPosition 0 and 1), a header at 3 (section 1) and a goods item at 4 (section 1,
	// myPosition 0). Headers keep myPosition 0.
	int sectionPosition = 0;
	int listPosition = 0;
	for (int i = 0; i < classList.size(); i++) {
	    GoodsClass goodsClass = classList.get(i);
	    Item section = new Item(Item.SECTION, goodsClass);
	    section.sectionPosition = sectionPosition;
	    section.listPosition = listPosition++;
	    itemList.add(section);

	    List<GoodsInfo> goodsList = goodsClass.getGoodsList();
	    // A category with an empty goods list adds only its header; a null goods list throws
	    // NullPointerException here.
	    for (int j = 0; j < goodsList.size(); j++) {
		Item item = new Item(Item.ITEM, goodsList.get(j));
		item.sectionPosition = sectionPosition;
		item.listPosition = listPosition++;
		item.myPosition = j;
		itemList.add(item);
	    }
	    sectionPosition++;
	}
    }

    @Override
    public int getCount() {
	return itemList.size();
    }

    @Override
    public Object getItem(int position) {
	return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    /**
     * Item.ITEM and Item.SECTION, 0 and 1, must stay below this count, because the list view uses
     * the view type as an index into its recycled views.
     */
    @Override
    public int getViewTypeCount() {
	//有两种item类型
	return 2;
    }

    @Override
    public int getItemViewType(int position) {
	Item item = (Item) getItem(position);
	return item.type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
	// 标题Item固定显示
	return viewType == Item.SECTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	// The view type decides both the layout and how item.object is cast. A goods row is never
	// handed a recycled header view, and a header is never handed a goods view.
	final int type = getItemViewType(position);
	final Item item;
	ViewHolder holder = null;
	switch (type) {
	case Item.ITEM:
	    item = itemList.get(position);
	    GoodsInfo goodsInfo = (GoodsInfo) item.object;
	    if (convertView == null) {
		holder = new ViewHolder();
		convertView = LayoutInflater.from(context).inflate(
			R.layout.item_goods, null);
		holder.tvGoodsName = (TextView) convertView
			.findViewById(R.id.tv_goodsname);
		holder.tvHasSale = (TextView) convertView
			.findViewById(R.id.tv_goodshassale);
		holder.tvPrice = (TextView) convertView
			.findViewById(R.id.tv_goodsprice);
		holder.tvNumber = (TextView) convertView
			.findViewById(R.id.tv_goodsnum);
		holder.ivGoods = (ImageView) convertView
			.findViewById(R.id.iv_goodsimg);
		holder.ivJia = (ImageView) convertView.findViewById(R.id.jiahao);
		holder.ivJian = (ImageView) convertView
			.findViewById(R.id.jianhao);
		convertView.setTag(holder);
	    } else {
		// Get holder.
		holder = (ViewHolder) convertView.getTag();
	    }
	    holder.tvGoodsName.setText(goodsInfo.getGoodsName());
	    holder.tvHasSale.setText("已售 " + goodsInfo.getHasSale() + " 份");
	    holder.tvPrice.setText("￥ " + goodsInfo.getGoodsPrice());
	    bitmapUtils.display(holder.ivGoods, goodsInfo.getGoodsPic());
	    // A soldout value other than 0 or 1 leaves the jia, jian and count views as the recycled
	    // row last had them.
	    switch (goodsInfo.getSoldout()) {
	    case 0:// 在售
		holder.ivJia.setVisibility(View.VISIBLE);
		holder.tvNumber.setTextColor(context.getResources().getColor(
			R.color.txt_title));
		int buyNumber = goodsInfo.getBuyNumber();
		// INVISIBLE keeps the jian image and the count in the layout, unlike GONE in the sold-out
		// case.
		if (buyNumber == 0) {
		    holder.ivJian.setVisibility(View.INVISIBLE);
		    holder.tvNumber.setVisibility(View.INVISIBLE);
		} else {
		    holder.ivJian.setVisibility(View.VISIBLE);
		    holder.tvNumber.setVisibility(View.VISIBLE);
		    holder.tvNumber.setText(buyNumber + "");
		}
		break;
	    case 1:// 售完
		holder.ivJia.setVisibility(View.GONE);
		holder.ivJian.setVisibility(View.GONE);
		holder.tvNumber.setText("卖完了");
		holder.tvNumber.setTextColor(context.getResources().getColor(
			R.color.orange));
		holder.tvNumber.setVisibility(View.VISIBLE);
		break;
	    }
	    // Runs after the soldout switch, so any value other than "1" hides jia even for goods that
	    // are on sale. It does not touch jian, so a goods item with a count still shows it.
	    if (!onBussiness.equals("1")) {
		// 不是营业中
		holder.ivJia.setVisibility(View.GONE);
	    }
	    // Listeners hold the Item itself, so a click reports the indices fixed by initData, not
	    // the row's flat position.
	    holder.ivJia.setOnClickListener(new jiaClick(item));
	    holder.ivJian.setOnClickListener(new jianClick(item));
	    holder.ivGoods.setOnClickListener(new tuClick(item));
	    break;
	// Header rows ignore convertView and are inflated again on every bind.
	case Item.SECTION:
	    GoodsClass goodsClass = (GoodsClass) itemList.get(position).object;
	    convertView = LayoutInflater.from(context).inflate(
		    R.layout.item_goods_title, null);
	    TextView tvClassName = (TextView) convertView
		    .findViewById(R.id.tv_goodsitem_title);
	    tvClassName.setTextColor(context.getResources().getColor(
		    R.color.txt_title));
	    // For example, "Drinks" with buy number 2 shows "Drinks(2)", and with 0 it shows just
	    // "Drinks".
	    tvClassName.setText((goodsClass.getBuyNumber() == 0) ? goodsClass
		    .getCat_name() : goodsClass.getCat_name() + "("
		    + goodsClass.getBuyNumber() + ")");
	    break;
	}
	return convertView;
    }

    /**
     * Sends MESSAGEWHAT_JIA with the item's category index and its index within the category.
     * These are the two values the handler needs to find the GoodsInfo in classList.
     */
    private class jiaClick implements View.OnClickListener {

	private Item item;

	public jiaClick(Item item) {
	    this.item = item;
	}

	@Override
	public void onClick(View v) {
	    Message msg = handler.obtainMessage();
	    msg.what = MESSAGEWHAT_JIA;
	    Bundle data = new Bundle();
	    data.putInt("sectionPosition", item.sectionPosition);
	    data.putInt("myPosition", item.myPosition);
	    msg.setData(data);
	    handler.sendMessage(msg);
	}
    }

    /**
     * 减少数量
     */
    private class jianClick implements View.OnClickListener {

	private Item item;

	public jianClick(Item item) {
	    this.item = item;
	}

	@Override
	public void onClick(View v) {
	    Message msg = handler.obtainMessage();
	    msg.what = MESSAGEWHAT_JIAN;
	    Bundle data = new Bundle();
	    data.putInt("sectionPosition", item.sectionPosition);
	    data.putInt("myPosition", item.myPosition);
	    msg.setData(data);
	    handler.sendMessage(msg);
	}
    }

    /**
     * 查看图片
     */
    private class tuClick implements View.OnClickListener {

	private Item item;

	public tuClick(Item item) {
	    this.item = item;
	}

	@Override
	public void onClick(View v) {
	    // Uses the same Bundle keys as jiaClick and jianClick, so the handler can read all three
	    // codes the same way.
	    Message msg = handler.obtainMessage();
	    msg.what = MESSAGEWHAT_TU;
	    Bundle data = new Bundle();
	    data.putInt("sectionPosition", item.sectionPosition);
	    data.putInt("myPosition", item.myPosition);
	    msg.setData(data);
	    handler.sendMessage(msg);
	}
    }

    class ViewHolder {

	public TextView tvGoodsName;
	public TextView tvHasSale;
	public TextView tvPrice;
	public TextView tvNumber;
	public ImageView ivGoods;

	public ImageView ivJia;
	public ImageView ivJian;

    }

    /**
     * Wraps a GoodsClass for a header or a GoodsInfo for a goods item, told apart by type. getView
     * casts object according to type, so the two must always match.
     */
    public static class Item {
	/**
	 * Item类型，0表示普通Item，1表示标题Item
	 */
	public final int type;
	public final Object object;
	/**
	 * 类中position
	 */
	public int sectionPosition;
	/**
	 * 列表中position
	 */
	public int listPosition;
	/**
	 * 自身position
	 */
	public int myPosition;

	public Item(int type, Object text) {
	    this.type = type;
	    this.object = text;
	}

	/**
	 * These values double as view-type indices, so they must stay between 0 and getViewTypeCount()
	 * minus 1.
	 */
	public static final int ITEM = 0;
	public static final int SECTION = 1;
    }
}
