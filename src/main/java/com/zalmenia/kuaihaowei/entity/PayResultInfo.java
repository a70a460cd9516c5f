/*
 * Holds what the server returns after an order is submitted for payment, with one parser per
 * payment path. parseResultByNormal reads paytype, orderid and ordersn. parseResultByAlipay adds
 * subject, orderamount and alipay_return_url. parseResultByUpmp adds paysn. Each parser reads a
 * flat JSON object with no "result" wrapper and reads the fields in order. Fields a parser does
 * not read stay null.
 */
package com.zalmenia.kuaihaowei.entity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果
 * 
 * ResultInfo
 * 
 */
public class PayResultInfo {
	/** 订单id */
	private String orderid;

	/** 订单编号 */
	private String ordersn;

	/** 支付方式 */
	private int paytype;

	/** 商品简介/交易主题 */
	private String subject;

	/** 订单总额 */
	private String orderamount;

	/** 支付宝回调地址 */
	private String alipay_return_url;

	/** 银联交易号 */
	private String paysn;

	/**
	 * 获取订单id
	 * 
	 * @return 订单id
	 */
	public String getOrderid() {
		return orderid;
	}

	/**
	 * 设置订单id
	 * 
	 * @param orderid
	 *            订单id
	 */
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	/**
	 * 获取订单编号
	 * 
	 * @return 订单编号
	 */
	public String getOrdersn() {
		return ordersn;
	}

	/**
	 * 设置订单编号
	 * 
	 * @param ordersn
	 *            订单编号
	 */
	public void setOrdersn(String ordersn) {
		this.ordersn = ordersn;
	}

	/**
	 * 获取支付方式
	 * 
	 * @return 支付方式
	 */
	public int getPaytype() {
		return paytype;
	}

	/**
	 * 设置支付方式
	 * 
	 * @param paytype
	 *            支付方式
	 */
	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	/**
	 * 获取商品简介/交易主题
	 * 
	 * @return 商品简介/交易主题
	 */
	public String getSubject() {
		// Only filled by parseResultByAlipay; null after the other two parsers.
		return subject;
	}

	/**
	 * 设置商品简介/交易主题
	 * 
	 * @param subject
	 *            商品简介/交易主题
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * 获取订单总额
	 * 
	 * @return 订单总额
	 */
	public String getOrderamount() {
		return orderamount;
	}

	/**
	 * 设置订单总额
	 * 
	 * @param orderamount
	 *            订单总额
	 */
	public void setOrderamount(String orderamount) {
		this.orderamount = orderamount;
	}

	/**
	 * 获取支付宝回调地址
	 * 
	 * @return 支付宝回调地址
	 */
	public String getAlipay_return_url() {
		// Only filled by parseResultByAlipay, from the "alipay_return_url" key.
		return alipay_return_url;
	}

	/**
	 * 设置支付宝回调地址
	 * 
	 * @param alipay_return_url
	 *            支付宝回调地址
	 */
	public void setAlipay_return_url(String alipay_return_url) {
		this.alipay_return_url = alipay_return_url;
	}

	/**
	 * 获取银联交易号
	 * 
	 * @return 银联交易号
	 */
	public String getPaysn() {
		// Only filled by parseResultByUpmp, from the "paysn" key.
		return paysn;
	}

	/**
	 * 设置银联交易号
	 * 
	 * @param paysn
	 *            银联交易号
	 */
	public void setPaysn(String paysn) {
		this.paysn = paysn;
	}

	@Override
	public String toString() {
		// Log output labels this object "ResultInfo" rather than the class name.
		return "ResultInfo [orderid=" + orderid + ", ordersn=" + ordersn
				+ ", paytype=" + paytype + ", subject=" + subject
				+ ", orderamount=" + orderamount + ", alipay_return_url="
				+ alipay_return_url + ", paysn=" + paysn + "]";
	}

	public static PayResultInfo parseResultByNormal(String jsonStr) {
		// The raw reply is logged at info level under the tag "jsonstr" before parsing.
		Log.i("jsonstr", jsonStr);
		PayResultInfo result = null;

		try {
			// The object is created before parsing, so a malformed reply still returns a non-null
			// object with paytype 0 and null strings.
			result = new PayResultInfo();

			JSONObject jsonObject = new JSONObject(jsonStr);

			// paytype is read first. If it is missing or not an int, orderid and ordersn are never
			// read and stay null.
			result.setPaytype(jsonObject.getInt("paytype"));
			result.setOrderid(jsonObject.getString("orderid"));
			result.setOrdersn(jsonObject.getString("ordersn"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static PayResultInfo parseResultByAlipay(String jsonStr) {
		PayResultInfo result = null;

		try {
			// As in the normal parser, the object exists before parsing. A failure at any key
			// leaves that key and all later ones unset, for example a missing "subject" leaves
			// subject, orderamount and alipay_return_url null.
			result = new PayResultInfo();
			JSONObject jsonObject = new JSONObject(jsonStr);

			result.setPaytype(jsonObject.getInt("paytype"));
			result.setOrderid(jsonObject.getString("orderid"));
			result.setOrdersn(jsonObject.getString("ordersn"));
			result.setSubject(jsonObject.getString("subject"));
			result.setOrderamount(jsonObject.getString("orderamount"));
			result.setAlipay_return_url(jsonObject
					.getString("alipay_return_url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static PayResultInfo parseResultByUpmp(String jsonStr) {
		PayResultInfo result = null;

		try {
			result = new PayResultInfo();

			JSONObject jsonObject = new JSONObject(jsonStr);
			// paytype must be an int; the three identifiers after it are read as strings.
			result.setPaytype(jsonObject.getInt("paytype"));
			result.setOrderid(jsonObject.getString("orderid"));
			result.setOrdersn(jsonObject.getString("ordersn"));
			// paysn is read last, so a reply missing it still returns with paytype, orderid and
			// ordersn filled.
			result.setPaysn(jsonObject.getString("paysn"));

		} catch (JSONException e) {
			// Errors are only printed, so callers get a partly filled object instead of null or an
			// exception.
			e.printStackTrace();
		}

		return result;

	}
}
