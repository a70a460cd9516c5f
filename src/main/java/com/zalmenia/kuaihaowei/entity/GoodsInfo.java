package com.zalmenia.kuaihaowei.entity;

import java.io.Serializable;

/**
 * 商品信息，购物车里的数量也记在这里
 */
public class GoodsInfo implements Serializable {
	/** 商品id */
	private String goodsid;
	/** 商品名称 */
	private String goodsName;
	/** 商品价格 */
	private String goodsPrice;
	/** 商品小图 */
	private String goodsPic;
	/** 商品大图 */
	private String goodsBigPic;
	/** 已售份数 */
	private String hasSale;
	/** 是否售完，0，在售，1，售完 */
	private int soldout;
	/** 购买数量 */
	private int buyNumber;

	public String getGoodsid() {
		return goodsid;
	}
	public void setGoodsid(String goodsid) {
		this.goodsid = goodsid;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsPrice() {
		return goodsPrice;
	}
	public void setGoodsPrice(String goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	public String getGoodsPic() {
		return goodsPic;
	}
	public void setGoodsPic(String goodsPic) {
		this.goodsPic = goodsPic;
	}
	public String getGoodsBigPic() {
		return goodsBigPic;
	}
	public void setGoodsBigPic(String goodsBigPic) {
		this.goodsBigPic = goodsBigPic;
	}
	public String getHasSale() {
		return hasSale;
	}
	public void setHasSale(String hasSale) {
		this.hasSale = hasSale;
	}
	public int getSoldout() {
		return soldout;
	}
	public void setSoldout(int soldout) {
		this.soldout = soldout;
	}
	public int getBuyNumber() {
		return buyNumber;
	}
	public void setBuyNumber(int buyNumber) {
		this.buyNumber = buyNumber;
	}
}
