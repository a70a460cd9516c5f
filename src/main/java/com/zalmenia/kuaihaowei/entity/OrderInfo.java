package com.zalmenia.kuaihaowei.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表中的一条订单
 */
public class OrderInfo {
	/** 订单id */
	private String orderid;
	/** 店铺名称 */
	private String shopname;
	/** 店铺图片 */
	private String shoppic;
	/** 订单总额 */
	private String orderamount;
	/** 下单时间 */
	private String ordertime;
	/** 支付状态 0未支付 1已支付 */
	private String paystatus;
	/** 支付方式 3货到付款 4支付宝 5银联 */
	private String paystyle;
	/** 订单状态 */
	private String orderstatus;

	public String getOrderid() {
		return orderid;
	}
	public String getShopname() {
		return shopname;
	}
	public String getShoppic() {
		return shoppic;
	}
	public String getOrderamount() {
		return orderamount;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public String getPaystatus() {
		return paystatus;
	}
	public String getPaystyle() {
		return paystyle;
	}
	public String getOrderstatus() {
		return orderstatus;
	}

	/**
	 * 解析订单列表，result为订单数组；外层或result解析失败返回null
	 */
	public static List<OrderInfo> parseOrderList(String jsonStr){
		List<OrderInfo> orderList=null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String re = jsonObject.getString("result");
			JSONArray jsonArray=new JSONArray(re);
			orderList=new ArrayList<OrderInfo>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject obj=jsonArray.getJSONObject(i);
				OrderInfo order=new OrderInfo();
				order.orderid=obj.getString("orderid");
				order.shopname=obj.getString("shopname");
				order.shoppic=obj.getString("shoppic");
				order.orderamount=obj.getString("orderamount");
				order.ordertime=obj.getString("ordertime");
				order.paystatus=obj.getString("paystatus");
				order.paystyle=obj.getString("paystyle");
				order.orderstatus=obj.getString("orderstatus");
				orderList.add(order);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderList;
	}
}
