// Stand-in for xUtils 2's Selector: SELECT * FROM <simple class name> [WHERE ... AND ...]
// [ORDER BY ...] [LIMIT n OFFSET m] for DbUtils.findAll / findFirst; values stay bound arguments.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one entity class with its conditions, sort columns and paging; toSql joins the conditions
 * with AND under ? placeholders, and getArgs returns their values in the same order, skipping IS
 * NULL conditions.
 */
public class Selector {
	private final Class<?> entityType;
	private final List<WhereBuilder> wheres = new ArrayList<WhereBuilder>();
	private final List<String> orderBys = new ArrayList<String>();
	private int limit = -1;
	private int offset = 0;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		wheres.clear();
		return and(whereBuilder);
	}

	public Selector and(WhereBuilder whereBuilder) {
		wheres.add(whereBuilder);
		return this;
	}

	public Selector orderBy(String columnName) {
		return orderBy(columnName, false);
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBys.add(quote(columnName) + (desc ? " DESC" : " ASC"));
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** SQL语句，参数用?占位 */
	public String toSql() {
		StringBuilder sb = new StringBuilder("SELECT * FROM ").append(quote(entityType.getSimpleName()));
		for (int i = 0; i < wheres.size(); i++) {
			sb.append(i == 0 ? " WHERE (" : " AND (").append(wheres.get(i).sql).append(')');
		}
		for (int i = 0; i < orderBys.size(); i++) {
			sb.append(i == 0 ? " ORDER BY " : ", ").append(orderBys.get(i));
		}
		if (limit >= 0 || offset > 0) {
			sb.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
		}
		return sb.toString();
	}

	/** toSql()的参数 */
	public String[] getArgs() {
		List<String> args = new ArrayList<String>();
		for (WhereBuilder where : wheres) {
			if (where.sql.endsWith("?")) {
				args.add(String.valueOf(where.arg));
			}
		}
		return args.toArray(new String[args.size()]);
	}

	/** 带引号的表名或列名 */
	public static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
