package com.zalmenia.kuaihaowei.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品分类，带本类的商品列表和本类已选的数量
 */
public class GoodsClass {
	/** 分类名称 */
	private String cat_name;
	/** 本类商品 */
	private List<GoodsInfo> goodsList;
	/** 本类已选数量 */
	private int buyNumber;

	public String getCat_name() {
		return cat_name;
	}
	public List<GoodsInfo> getGoodsList() {
		return goodsList;
	}
	public int getBuyNumber() {
		return buyNumber;
	}
	public void setBuyNumber(int buyNumber) {
		this.buyNumber = buyNumber;
	}

	/**
	 * 解析商品分类及商品列表
	 * 
	 * @param jsonStr
	 *            整个返回的JSON字符串
	 * @return 分类列表，外层或result解析失败时为null
	 */
	public static List<GoodsClass> parseGoodsClass(String jsonStr) {
		List<GoodsClass> classList = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String re = jsonObject.getString("result");
			JSONArray jsonArray = new JSONArray(re);
			classList = new ArrayList<GoodsClass>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				GoodsClass goodsClass = new GoodsClass();
				goodsClass.cat_name = obj.getString("cat_name");
				// 本类商品
				JSONArray goodsArray = new JSONArray(obj.getString("goodslist"));
				List<GoodsInfo> goodsList = new ArrayList<GoodsInfo>();
				for (int j = 0; j < goodsArray.length(); j++) {
					JSONObject goodsObj = goodsArray.getJSONObject(j);
					GoodsInfo goods = new GoodsInfo();
					goods.setGoodsid(goodsObj.getString("goodsid"));
					goods.setGoodsName(goodsObj.getString("goodsname"));
					goods.setGoodsPrice(goodsObj.getString("goodsprice"));
					goods.setGoodsPic(goodsObj.getString("goodspic"));
					goods.setGoodsBigPic(goodsObj.getString("goodsbigpic"));
					goods.setHasSale(goodsObj.getString("hassale"));
					goods.setSoldout(goodsObj.getInt("soldout"));
					goodsList.add(goods);
				}
				goodsClass.goodsList = goodsList;
				classList.add(goodsClass);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return classList;
	}
}
