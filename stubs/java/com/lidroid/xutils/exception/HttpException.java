// Stand-in for xUtils 2's HttpException: the failure handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	/** 服务器返回了错误状态(>= 400) */
	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	/** 连接、读写失败 */
	public HttpException(Throwable throwable) {
		super(throwable);
	}
}
