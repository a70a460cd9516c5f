// Stand-in for xUtils 2's HttpRequest: only its nested HttpMethod enum, which HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	public enum HttpMethod {
		/**
		 * Only GET and POST here; xUtils 2's HttpMethod also has PUT, DELETE and others.
		 */
		GET, POST
	}

	private HttpRequest() {
	}
}
