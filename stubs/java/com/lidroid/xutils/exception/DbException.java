// Stand-in for xUtils 2's DbException: any failure of DbUtils (SQLite error, entity that cannot be
// mapped or instantiated).
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String detailMessage) {
		super(detailMessage);
	}

	public DbException(Throwable throwable) {
		super(throwable);
	}
}
