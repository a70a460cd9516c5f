// Stand-in for the Baidu search SDK's result listener that MessageDispatcher calls: a(int) an error,
// the others a result (JSON or null) of their types (a: 11/21/45, h: 14, ...). SearchEngine implements it.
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
