package com.zalmenia.kuaihaowei.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详细信息
 * 
 * 
 */
public class ShopDetail {

	/** 商户名称 */
	private String shopName;

	/** 商户分类 */
	private String shopClass;

	/** 商户评分 */
	private int shopScore;

	/** 店铺图片 */
	private String shopPic;

	/** 是否已经收藏了，1，是，0，否 */
	private int hasCollection;

	/** 当前营业状态,1,营业 ，0,打烊 */
	private String onBussiness;

	/** 平均送餐时间 */
	private String avgSendTime;

	/** 送货起步价钱 */
	private String sendupPrice;

	/** 运输费 */
	private String shippingFee;

	/** 商家告示 */
	private String shopNotice;

	/** 商家地址 */
	private String shopAddress;

	/** 商家营业时间 */
	private Map<String, String> bussinesstime;

	/** 商家活动 */
	private List<ActiveInfo> activeList;

	/**
	 * 获取商户名称
	 * 
	 * @return 商户名称
	 */
	public String getShopName() {
		return shopName;
	}

	/**
	 * 设置商户名称
	 * 
	 * @param shopName
	 *            商户名称
	 */
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	/**
	 * 获取商户分类
	 * 
	 * @return 商户分类
	 */
	public String getShopClass() {
		return shopClass;
	}

	/**
	 * 设置商户分类
	 * 
	 * @param shopClass
	 *            商户分类
	 */
	public void setShopClass(String shopClass) {
		this.shopClass = shopClass;
	}

	/**
	 * 获取分值
	 * 
	 * @return 分值
	 */
	public int getShopScore() {
		return shopScore;
	}

	/**
	 * 设置分值
	 * 
	 * @param shopScore
	 *            分值
	 */
	public void setShopScore(int shopScore) {
		this.shopScore = shopScore;
	}

	/**
	 * 获取店铺图片
	 * 
	 * @return 店铺图片
	 */
	public String getShopPic() {
		return shopPic;
	}

	/**
	 * 设置店铺图片
	 * 
	 * @param shopPic
	 *            店铺图片
	 */
	public void setShopPic(String shopPic) {
		this.shopPic = shopPic;
	}

	/**
	 * 判断商户是否已经收藏
	 * 
	 * @return 是否已经收藏了，1，是，0，否
	 */
	public int getHasCollection() {
		return hasCollection;
	}

	/**
	 * 设置商户是否已经收藏
	 * 
	 * @param hasCollection
	 *            标记，1，是，0，否
	 */
	public void setHasCollection(int hasCollection) {
		this.hasCollection = hasCollection;
	}

	/**
	 * 获取当前营业状态
	 * 
	 * @return 当前营业状态,1,营业 ，0,打烊
	 */
	public String getOnBussiness() {
		return onBussiness;
	}

	/**
	 * 设置当前营业状态
	 * 
	 * @param onBussiness
	 *            当前营业状态，1,营业 ，0,打烊
	 */
	public void setOnBussiness(String onBussiness) {
		this.onBussiness = onBussiness;
	}

	/**
	 * 获取平均送餐时间
	 * 
	 * @return 平均送餐时间
	 */
	public String getAvgSendTime() {
		return avgSendTime;
	}

	/**
	 * 设置平均送餐时间
	 * 
	 * @param avgSendTime
	 *            平均送餐时间
	 */
	public void setAvgSendTime(String avgSendTime) {
		this.avgSendTime = avgSendTime;
	}

	/**
	 * 获取送货起步价
	 * 
	 * @return 送货起步价
	 */
	public String getSendupPrice() {
		return sendupPrice;
	}

	/**
	 * 设置送货起步价
	 * 
	 * @param sendupPrice
	 *            送货起步价
	 */
	public void setSendupPrice(String sendupPrice) {
		this.sendupPrice = sendupPrice;
	}

	/**
	 * 获取配送费
	 * 
	 * @return 配送费
	 */
	public String getShippingFee() {
		return shippingFee;
	}

	/**
	 * 设置配送费
	 * 
	 * @param shippingFee
	 *            配送费
	 */
	public void setShippingFee(String shippingFee) {
		this.shippingFee = shippingFee;
	}

	/**
	 * 获取店铺告示
	 * 
	 * @return 店铺告示
	 */
	public String getShopNotice() {
		return shopNotice;
	}

	/**
	 * 设置店铺告示
	 * 
	 * @param shopNotice
	 *            店铺告示
	 */
	public void setShopNotice(String shopNotice) {
		this.shopNotice = shopNotice;
	}

	/**
	 * 获取店铺地址
	 * 
	 * @return 店铺地址
	 */
	public String getShopAddress() {
		return shopAddress;
	}

	/**
	 * 设置店铺地址
	 * 
	 * @param shopAddress
	 *            店铺地址
	 */
	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	/**
	 * 获取店铺营业时间
	 * 
	 * @return 店铺营业时间
	 */
	public Map<String, String> getBussinesstime() {
		return bussinesstime;
	}

	/**
	 * 设置店铺营业时间
	 * 
	 * @param bussinesstime
	 *            店铺营业时间
	 */
	public void setBussinesstime(Map<String, String> bussinesstime) {
		this.bussinesstime = bussinesstime;
	}

	/**
	 * 获取商家活动
	 * 
	 * @return 商家活动
	 */
	public List<ActiveInfo> getActiveList() {
		return activeList;
	}

	/**
	 * 设置商家活动
	 * 
	 * @param activeList
	 *            商家活动
	 */
	public void setActiveList(List<ActiveInfo> activeList) {
		this.activeList = activeList;
	}

	/**
	 * 解析JSON字符串，获取商家详细信息
	 * 
	 * 
	 * @param jsonStr
	 *            JSON字符串
	 * @return 商家详细信息，解析失败时为null
	 */
	public static ShopDetail parseShopDetail(String jsonStr) {
		ShopDetail result = null;

		try {
			String resultStr = new JSONObject(jsonStr).getString("result");

			JSONObject jsonObject = new JSONObject(resultStr);

			result = new ShopDetail();

			result.setShopName(jsonObject.getString("shopname"));
			// The key is spelled "shopclas" and must match the server response exactly.
			result.setShopClass(jsonObject.getString("shopclas"));
			result.setShopScore(jsonObject.getInt("shopscore"));
			result.setShopPic(jsonObject.getString("shoppic"));
			result.setHasCollection(jsonObject.getInt("hascollection"));
			// The status arrives as an int and is stored as text, so callers compare it against
			// "1" or "0".
			result.setOnBussiness(jsonObject.getInt("onbussiness") + "");
			result.setAvgSendTime(jsonObject.getString("avgsendtime"));
			result.setSendupPrice(jsonObject.getString("sendupprice"));
			result.setShippingFee(jsonObject.getString("shippingfee"));
			result.setShopNotice(jsonObject.getString("shopnotice"));
			result.setShopAddress(jsonObject.getString("shopaddress"));

			// Business hours are a JSON string holding an object with "am" and "pm"; only those
			// two keys are kept.
			JSONObject bussinesstimeJsonObject = new JSONObject(
					jsonObject.getString("bussinesstime"));
			Map<String, String> bussinesstimeMap = new HashMap<String, String>();
			bussinesstimeMap.put("am", bussinesstimeJsonObject.getString("am"));
			bussinesstimeMap.put("pm", bussinesstimeJsonObject.getString("pm"));
			result.setBussinesstime(bussinesstimeMap);

			// Any error inside the activity list is swallowed there and yields an empty or partial
			// list, so it never makes this method return null.
			result.setActiveList(ActiveInfo.parseActiveInfos(jsonObject
					.getString("shopactive")));
		} catch (JSONException e) {
			e.printStackTrace();
			// Unlike the other parsers here, any JSON error discards the partly built object and
			// returns null.
			result = null;
		}
		return result;

	}

}
