// Stand-in for the Baidu search SDK's result store interface that MessageDispatcher reads: b(type)
// gives the last result of that type (a JSON string, or null). SearchEngine implements it.
package com.baidu.platform.a.b;

interface d {
	String b(int type);
}
