// Stand-in for xUtils 2's HttpException: the failure handed to RequestCallBack.onFailure, carrying
// the HTTP status (exception code 0 when the request failed without one) and the cause.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	private int exceptionCode;

	/** 服务器返回了错误状态(>= 400) */
	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	/** 连接、读写失败 */
	public HttpException(Throwable throwable) {
		super(throwable);
	}

	/** HTTP状态码，没有状态时为0 */
	public int getExceptionCode() {
		return exceptionCode;
	}
}
