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
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getShopname() {
		return shopname;
	}
	public void setShopname(String shopname) {
		this.shopname = shopname;
	}
	public String getShoppic() {
		return shoppic;
	}
	public void setShoppic(String shoppic) {
		this.shoppic = shoppic;
	}
	public String getOrderamount() {
		return orderamount;
	}
	public void setOrderamount(String orderamount) {
		this.orderamount = orderamount;
	}
	public String getOrdertime() {
		return ordertime;
	}
	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}
	public String getPaystatus() {
		return paystatus;
	}
	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}
	public String getPaystyle() {
		return paystyle;
	}
	public void setPaystyle(String paystyle) {
		this.paystyle = paystyle;
	}
	public String getOrderstatus() {
		return orderstatus;
	}
	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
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
				order.setOrderid(obj.getString("orderid"));
				order.setShopname(obj.getString("shopname"));
				order.setShoppic(obj.getString("shoppic"));
				order.setOrderamount(obj.getString("orderamount"));
				order.setOrdertime(obj.getString("ordertime"));
				order.setPaystatus(obj.getString("paystatus"));
				order.setPaystyle(obj.getString("paystyle"));
				order.setOrderstatus(obj.getString("orderstatus"));
				orderList.add(order);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderList;
	}
}
