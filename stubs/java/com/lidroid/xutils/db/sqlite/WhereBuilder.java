// Stand-in for xUtils 2's WhereBuilder: one condition "column op ?" with its value kept apart as a
// bound argument (a null value with = or != becomes IS NULL / IS NOT NULL).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WhereBuilder {
	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");

	private final String sql;
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder(String sql) {
		this.sql = sql;
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		String operator = op.trim().toUpperCase();
		if (!OPERATORS.contains(operator)) {
			throw new IllegalArgumentException("unsupported operator: " + op);
		}
		String column = Selector.quote(columnName);
		if (value == null) {
			if ("=".equals(operator)) {
				return new WhereBuilder(column + " IS NULL");
			}
			if ("!=".equals(operator) || "<>".equals(operator)) {
				return new WhereBuilder(column + " IS NOT NULL");
			}
		}
		WhereBuilder builder = new WhereBuilder(column + " " + operator + " ?");
		builder.args.add(value);
		return builder;
	}

	String getSql() {
		return sql;
	}

	List<Object> getArgs() {
		return args;
	}
}
