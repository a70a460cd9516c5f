/*
 * Routes handler messages to a listener. Only messages with what 2000 are handled. A nonzero arg2
 * is passed on as an error code. Otherwise arg1 picks a key, whose string is fetched from the
 * observer and forwarded to the matching listener method. Both collaborators are set through
 * setters, and an observer must be set before a success message with a handled arg1 arrives.
 */
package com.baidu.platform.a.b;

import android.os.Message;

class MessageDispatcher {
	private b listener = null;
	private d observer = null;
	private static final String TAG = MessageDispatcher.class.getSimpleName();

	/**
	 * 设定为空
	 */
	public void reset() {
		// Clears only the observer; the listener stays set, so error codes still reach it
		// afterwards.
		observer = null;
	}

	/**
	 * 事件发送
	 *
	 * @param message
	 */
	public void handleMessage(Message message) {
		String result;
		int what = message.what;
		int type = message.arg1;
		int error = message.arg2;
		// Messages with any other what, or that arrive before setListener, are dropped silently.
		if (what != 2000 || listener == null) {
			return;
		}
		// 非零 error（arg2）表示错误码，3 映射为 11
		if (error != 0) {
			if (3 == error) {
				listener.a(11);
			} else {
				listener.a(error);
			}
			return;
		}
		// Most cases turn a null or empty result into null before calling the listener. For
		// example, arg1 21 with arg2 0 fetches key 11, and an empty result calls listener.a(null).
		switch (type) {
		case 7:
			if (error == 0) {
				result = observer.b(7);
				if (result != null && !result.equals("")) {
					listener.b(result);
					break;
				}
				listener.b(null);
			}
			break;
		case 11:
		case 21:
			if (error == 0) {
				result = observer.b(11);
				if (result != null && !result.equals("")) {
					listener.a(result);
					break;
				}
				listener.a(null);
			}
			break;
		case 14:
			if (error == 0) {
				result = observer.b(type);
				// This check trims first, so a result made only of whitespace is also delivered as
				// null.
				if (result != null && result.trim().length() > 0) {
					listener.h(result);
					break;
				}
				listener.h(null);
			}
			break;
		case 18:
			if (error == 0) {
				result = observer.b(18);
				if (result != null && !result.equals("")) {
					listener.j(result);
					break;
				}
				listener.j(null);
			}
			break;
		case 20:
			if (error == 0) {
				result = observer.b(type);
				if (result != null && !result.equals("")) {
					listener.f(result);
					break;
				}
				listener.f(null);
			}
			break;
		case 23:
			if (error == 0) {
				result = observer.b(23);
				if (result != null && !result.equals("")) {
					listener.c(result);
					break;
				}
				listener.c(null);
			}
			break;
		case 31:
			if (error == 0) {
				result = observer.b(type);
				if (result != null && !result.equals("")) {
					listener.g(result);
					break;
				}
				listener.g(null);
			}
			break;
		case 35:
			if (error == 0) {
				result = observer.b(35);
				if (result == null || result.equals("")) {
					listener.i(null);
					break;
				}
				listener.i(result);
			}
			break;
		case 44:
			if (error == 0) {
				result = observer.b(44);
				if (result != null && !result.equals("")) {
					listener.i(result);
					break;
				}
				listener.i(null);
			}
			break;
		case 45:
			if (error == 0) {
				result = observer.b(45);
				// Cases 45 and 46 forward the result unchanged, including null or empty strings.
				listener.a(result);
			}
			break;
		case 46:
			if (error == 0) {
				result = observer.b(type);
				listener.d(result);
			}
			break;
		case 500:
			if (error == 0) {
				result = observer.b(type);
				if (result != null && result.trim().length() > 0) {
					listener.e(result);
					break;
				}
				listener.e(null);
			}
			break;
		case 506:
			if (error == 0) {
				result = observer.b(506);
				if (result != null && !result.equals("")) {
					listener.k(result);
					break;
				}
				listener.k(null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置接口
	 *
	 * @param listener
	 */
	public void setListener(b listener) {
		this.listener = listener;
	}

	/**
	 * setobserver
	 *
	 * @param observer
	 */
	public void setObserver(d observer) {
		this.observer = observer;
	}
}
