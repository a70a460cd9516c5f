/*
 * Holds one shop listing, mostly as string fields, and turns a server JSON reply into either a
 * total count or a list of shops. Both static parsers read the top-level "result" value as a
 * string and parse it again as an object before reaching the data. Parse errors are printed and
 * swallowed, so callers get a fallback value instead of an exception.
 */
package com.zalmenia.kuaihaowei.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo implements Serializable {
	private String shopid;
	private String shopImg;
	private String shopName;
	/**
	 * Filled from an integer in parseShopList, so it holds digits such as "4" and never a
	 * fractional score.
	 */
	private String shopScore;
	private String avgsendtime;
	
	private String onbussiness;
	private String jian;
	private String mian;
	private String quan;
	private String piao;
	private String hasSale;
	private String sendupPrice;
	private String shippingfee;
	/**
	 * The only numeric field; copied as a double from "discountpercent" with no conversion.
	 */
	private double discountpercent;
	
	
	public String getShopid() {
		return shopid;
	}
	public void setShopid(String shopid) {
		this.shopid = shopid;
	}
	public String getShopImg() {
		return shopImg;
	}
	public void setShopImg(String shopImg) {
		this.shopImg = shopImg;
	}
	
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getShopScore() {
		return shopScore;
	}
	public void setShopScore(String shopScore) {
		this.shopScore = shopScore;
	}
	
	public String getAvgsendtime() {
		return avgsendtime;
	}
	public void setAvgsendtime(String avgsendtime) {
		this.avgsendtime = avgsendtime;
	}
	public String getOnbussiness() {
		return onbussiness;
	}
	public void setOnbussiness(String onbussiness) {
		this.onbussiness = onbussiness;
	}
	public String getJian() {
		return jian;
	}
	public void setJian(String jian) {
		this.jian = jian;
	}
	public String getMian() {
		return mian;
	}
	public void setMian(String mian) {
		this.mian = mian;
	}
	
	public String getPiao() {
		return piao;
	}
	public void setPiao(String piao) {
		this.piao = piao;
	}
	public String getQuan() {
		return quan;
	}
	public void setQuan(String quan) {
		this.quan = quan;
	}
	public String getHasSale() {
		return hasSale;
	}
	public void setHasSale(String hasSale) {
		this.hasSale = hasSale;
	}
	public String getSendupPrice() {
		return sendupPrice;
	}
	public void setSendupPrice(String sendupPrice) {
		this.sendupPrice = sendupPrice;
	}
	public String getShippingfee() {
		return shippingfee;
	}
	public void setShippingfee(String shippingfee) {
		this.shippingfee = shippingfee;
	}
	public double getDiscountpercent() {
		return discountpercent;
	}
	public void setDiscountpercent(double discountpercent) {
		this.discountpercent = discountpercent;
	}
	/**
	 * Returns result.totalcount, or 0 when the text can't be parsed or a key is missing, so a 0
	 * cannot tell an empty result from a failed one.
	 */
	public static int parseTotalCount(String jsonStr){
		JSONObject jsonObject;
		int totalCount=0;
		try {
			jsonObject = new JSONObject(jsonStr);
			String re = jsonObject.getString("result");
			JSONObject resultObject=new JSONObject(re);
			totalCount=resultObject.getInt("totalcount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return totalCount;
	}
	/**
	 * Builds one ShopInfo per element of result.shoplist, reading every field with a typed getter,
	 * so a missing or non-numeric key raises JSONException.
	 */
	public static List<ShopInfo> parseShopList(String jsonStr){
		JSONObject jsonObject;
		// Stays null if parsing fails before the shoplist array is read, so callers must handle a
		// null return.
		List<ShopInfo> shopList=null;
		try {
			jsonObject = new JSONObject(jsonStr);
			String re = jsonObject.getString("result");
			JSONObject resultObject=new JSONObject(re);
			re=resultObject.getString("shoplist");
			JSONArray jsonArray=new JSONArray(re);
			// Created before the loop, so a bad element ends parsing but the shops already added
			// are still returned.
			shopList=new ArrayList<ShopInfo>();
			if(jsonArray!=null){
				for(int i=0;i<jsonArray.length();i++){
					JSONObject obj=jsonArray.getJSONObject(i);
					ShopInfo shop=new ShopInfo();
					shop.setShopid(obj.getString("shopid"));
					shop.setShopName(obj.getString("shopname"));
					// getInt keeps only the integer part, so a score of 4.5 becomes "4"; the flags
					// and amounts below take the same int-to-string path.
					shop.setShopScore(String.valueOf(obj.getInt("shopscore")));
					shop.setShopImg(obj.getString("shopimg"));
					shop.setJian(String.valueOf(obj.getInt("jian")));
					shop.setMian(String.valueOf(obj.getInt("mian")));
					shop.setQuan(String.valueOf(obj.getInt("quan")));
					shop.setPiao(String.valueOf(obj.getInt("piao")));
					shop.setOnbussiness(String.valueOf(obj.getInt("onbussiness")));
					shop.setHasSale(String.valueOf(obj.getInt("hassale")));
					shop.setSendupPrice(String.valueOf(obj.getInt("sendupprice")));
					shop.setShippingfee(String.valueOf(obj.getInt("shippingfee")));
					shop.setAvgsendtime(String.valueOf(obj.getInt("avgsendtime")));
					shop.setDiscountpercent(obj.getDouble("discountpercent"));
					shopList.add(shop);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null, a partial list, or the full list, depending on where parsing stopped.
		return shopList;
	}	
}
