/*
 * Pairs a GoodsInfo with two int positions, sectionPosition and myPosition, set through the
 * constructor or setters. The class has no logic beyond toString.
 */
package com.zalmenia.kuaihaowei.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so one is computed from the class shape; adding or changing
 * fields makes earlier serialized forms unreadable. Serializing succeeds only if the held
 * GoodsInfo is null or itself serializable.
 */
public class CarInfo implements Serializable {

	private int sectionPosition;
	private int myPosition;
	private GoodsInfo goodsInfo;

	public int getSectionPosition() {
		return sectionPosition;
	}

	public void setSectionPosition(int sectionPosition) {
		this.sectionPosition = sectionPosition;
	}

	public int getMyPosition() {
		return myPosition;
	}

	public void setMyPosition(int myPosition) {
		this.myPosition = myPosition;
	}

	public GoodsInfo getGoodsInfo() {
		return goodsInfo;
	}

	public void setGoodsInfo(GoodsInfo goodsInfo) {
		this.goodsInfo = goodsInfo;
	}

	/**
	 * Both positions and the goods are stored as given, with no range or null checks.
	 */
	public CarInfo(int sectionPosition, int myPosition, GoodsInfo goodsInfo) {
		super();
		this.sectionPosition = sectionPosition;
		this.myPosition = myPosition;
		this.goodsInfo = goodsInfo;
	}

	@Override
	public String toString() {
		return "CarInfo [sectionPosition=" + sectionPosition + ", myPosition="
				+ myPosition + ", goodsInfo=" + goodsInfo + "]";
	}

}
