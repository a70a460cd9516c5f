// Stand-in for xUtils 2's WhereBuilder: one condition "column op ?" with its value kept apart as a
// bound argument (a null value with = or != becomes IS NULL / IS NOT NULL).
package com.lidroid.xutils.db.sqlite;

import java.util.Arrays;

public class WhereBuilder {
	final String sql;
	/** 绑定参数(sql以?结尾时) */
	final Object arg;

	private WhereBuilder(String sql, Object arg) {
		this.sql = sql;
		this.arg = arg;
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		String operator = op.trim().toUpperCase();
		// Rejects IN and BETWEEN, which xUtils 2's WhereBuilder accepts.
		if (!Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE").contains(operator)) {
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		String column = Selector.quote(columnName);
		if (value == null && "=".equals(operator)) {
			return new WhereBuilder(column + " IS NULL", null);
		}
		if (value == null && ("!=".equals(operator) || "<>".equals(operator))) {
			return new WhereBuilder(column + " IS NOT NULL", null);
		}
		return new WhereBuilder(column + " " + operator + " ?", value);
	}
}
