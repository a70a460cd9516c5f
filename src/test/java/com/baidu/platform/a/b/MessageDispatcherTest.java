/*
 * Drives MessageDispatcher with Messages whose what, arg1 and arg2 carry a message kind, a result
 * type and an error code. A proxy listener records each call as the method name and first
 * argument. The observer returns the result string stored in results for a type, and send returns
 * the calls one message caused, joined by commas.
 */
package com.baidu.platform.a.b;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.*;

/** The search-message dispatch, driven with the messages the search engine sends. */
@RunWith(RobolectricTestRunner.class)
public class MessageDispatcherTest {
	private final MessageDispatcher dispatcher = new MessageDispatcher();
	private final Map<Integer, String> results = new HashMap<>();
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		dispatcher.setListener((b) Proxy.newProxyInstance(b.class.getClassLoader(), new Class<?>[] { b.class },
				(proxy, method, args) -> {
					// Only the first argument is recorded, and the proxy returns null for every
					// call.
					calls.add(method.getName() + ":" + args[0]);
					return null;
				}));
		dispatcher.setObserver(type -> results.get(type));
	}

	private String send(int what, int type, int error) {
		calls.clear();
		dispatcher.handleMessage(Message.obtain(null, what, type, error));
		return String.join(",", calls);
	}

	@Test
	public void eachTypeGoesToItsListenerMethod() {
		int[] types = { 7, 11, 14, 18, 20, 23, 31, 35, 44, 45, 46, 500, 506 };
		String[] methods = { "b", "a", "h", "j", "f", "c", "g", "i", "i", "a", "d", "e", "k" };
		for (int i = 0; i < types.length; i++) {
			results.put(types[i], "{\"t\":" + types[i] + "}");
			// Types and method names pair by index, and the result string arrives unchanged.
			assertEquals("type " + types[i], methods[i] + ":{\"t\":" + types[i] + "}", send(2000, types[i], 0));
		}
		// Type 21 reaches method a with the result stored for type 11.
		assertEquals("a:{\"t\":11}", send(2000, 21, 0));
		// 空结果给null
		for (int type : new int[] { 7, 11, 14, 18, 20, 23, 31, 35, 44, 500, 506 }) {
			results.put(type, "");
		}
		assertEquals("b:null", send(2000, 7, 0));
		assertEquals("h:null", send(2000, 14, 0));
		assertEquals("i:null", send(2000, 35, 0));
		results.remove(35);
		// A missing result gives null as well, and so does a blank one below.
		assertEquals("i:null", send(2000, 35, 0));
		assertEquals("k:null", send(2000, 506, 0));
		results.put(14, "  ");
		assertEquals("h:null", send(2000, 14, 0));
		// An unknown type, or a what other than 2000, calls nothing.
		assertEquals("", send(2000, 99, 0));
		assertEquals("", send(1999, 14, 0));
	}

	@Test
	public void errorsGoToListenerWithThreeMappedToEleven() {
		results.put(14, "{}");
		// A non-zero error goes to method a in place of the result, whatever the type: 3 is turned
		// into 11 and 2 is passed as it is.
		assertEquals("a:11", send(2000, 14, 3));
		assertEquals("a:2", send(2000, 14, 2));
		assertEquals("a:2", send(2000, 11, 2));
		assertEquals("a:11", send(2000, 11, 3));
	}
}
