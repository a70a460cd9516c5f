// Stand-in for xUtils 2's ResponseInfo<T>: the successful answer of a request; result is the body
// read as a UTF-8 String (send) or the written File (download).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	/**
	 * Only the result here; xUtils 2's ResponseInfo also carries status code and headers.
	 */
	public T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
