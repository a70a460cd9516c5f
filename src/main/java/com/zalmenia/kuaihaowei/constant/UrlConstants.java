package com.zalmenia.kuaihaowei.constant;

/**
 * 访问服务器的接口类
 */
public class UrlConstants {

	/**
	 * 服务器根地址
	 */
	public static final String ROOT_URL = "http://server.example/app/testserver/";

	/**
	 * 检测版本接口
	 */
	public static final String CHECKUPDATE_URL = ROOT_URL +"checkupdate.php";

	/**
	 * 首页 广告轮播图片列表
	 */
	public static final String ADVPICLIST_URL = ROOT_URL +"advpiclist.php";

	/**
	 * 首页 图标列表
	 */
	public static final String PICLIST_URL = ROOT_URL +"piclist.php";

	/**
	 * 排序接口
	 */
	public static final String SORT_URL = ROOT_URL +"sort.php";

	/**
	 * 店铺列表接口
	 */
	public static final String SHOPLIST_URL = ROOT_URL +"getshoplist.php";

	/**
	 * 自提信息
	 */
	public static final String ZITIINFO_URL = ROOT_URL +"zitiinfo.php";

	/***
	 * 购物车添加商品接口
	 */
	public static final String ADDCAR_URL = ROOT_URL +"addcart.php";

	/**
	 * 取货接口
	 */
	public static final String TAKEORDER_URL = ROOT_URL +"takeorder.php";

	/**
	 * 评论
	 */
	public static final String REMARK_URL = ROOT_URL +"orderbaklist.php";

	/**
	 * 店铺信息
	 */
	public static final String SHOPINFO_URL = ROOT_URL +"shopinfo.php";

	/**
	 * 收藏接口
	 */
	public static final String COLLECTION_URL = ROOT_URL +"shopcollection.php";

	/**
	 * 取消收藏
	 */
	public static final String UNCOLLECTION_URL = ROOT_URL +"shopuncollection.php";

	/**
	 * 店铺营业时间
	 */
	public static final String SHOPBUSSINESSTIME_URL = ROOT_URL +"shopbussinesstime.php";
	/**
	 * 获取商品列表
	 */
	public static final String GOODSLIST_URL = ROOT_URL +"getshopgoods.php";
	/**
	 * 继续付款
	 */
	public static final String CONTINUE_PAY = ROOT_URL +"countinepay.php";
	/**
	 * 订单列表
	 */
	public static final String ORDERLIST_URL = ROOT_URL +"orderlist.php";
	/**
	 * 订单详情
	 */
	public static final String ORDERDETAIL_URL = ROOT_URL +"orderdetail.php";
	/**
	 * 注册
	 */
	public static final String REGISTER_URL = ROOT_URL +"register.php";
	/**
	 * 发送验证码
	 */
	public static final String SENDAUTHCODE_URL = ROOT_URL +"sendauthcode.php";

}
