// Stand-in for the Baidu search SDK's result listener interface that MessageDispatcher calls: a(int)
// takes an error code, the others one result (a JSON string, or null) of the type MessageDispatcher
// dispatches to them (a: 11/21/45, b: 7, c: 23, d: 46, e: 500, f: 20, g: 31, h: 14, i: 35/44, j: 18,
// k: 506). SearchEngine implements it.
package com.baidu.platform.a.b;

interface b {
	void a(int error);

	void a(String result);

	void b(String result);

	void c(String result);

	void d(String result);

	void e(String result);

	void f(String result);

	void g(String result);

	void h(String result);

	void i(String result);

	void j(String result);

	void k(String result);
}
