// Stand-in for xUtils 2's DbUtils: stores plain objects in the app's SQLite database "xUtils.db",
// one table per entity class (its simple name), one column per non-static field of type int, long,
// double or String (and their wrappers); an int or long field "id" is the INTEGER PRIMARY KEY
// AUTOINCREMENT, set back on save. Entities need a no-arg constructor. Values travel as bound arguments.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps entities by reflection alone, with tables named after the simple class name, unlike xUtils
 * 2, which also reads its table, column and id annotations.
 */
public class DbUtils {
	private static final String DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;
	/** 已建过表的类 */
	private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** 同一个数据库文件共用一个实例 */
	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getAbsolutePath();
		DbUtils dbUtils = instances.get(path);
		if (dbUtils == null || !dbUtils.database.isOpen()) {
			dbUtils = new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			instances.put(path, dbUtils);
		}
		return dbUtils;
	}

	public void save(Object entity) throws DbException {
		String table = table(entity.getClass());
		ContentValues values = new ContentValues();
		Field idField = null;
		try {
			for (Field field : columns(entity.getClass())) {
				Object value = field.get(entity);
				if (isId(field)) {
					idField = field;
					if (value == null || ((Number) value).longValue() <= 0) {
						continue;
					}
				}
				values.put(Selector.quote(field.getName()), value != null ? value.toString() : null);
			}
			long rowId = database.insertOrThrow(table, null, values);
			if (idField != null) {
				Class<?> t = idField.getType();
				idField.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		String table = table(entity.getClass());
		for (Field field : columns(entity.getClass())) {
			if (isId(field)) {
				try {
					database.delete(table, Selector.quote("id") + " = ?", new String[] { String.valueOf(field.get(entity)) });
					return;
				} catch (IllegalAccessException e) {
					throw new DbException(e);
				} catch (SQLException e) {
					throw new DbException(e);
				}
			}
		}
		throw new DbException("no id in " + entity.getClass().getName());
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		String table = table(entityType);
		try {
			database.delete(table, null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** 符合条件的全部记录，没有时为空列表 */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		// Calling table() first creates a missing table, so a type never saved gives an empty list
		// here; xUtils 2 instead returns null when the entity's table does not exist.
		Class<?> type = selector.getEntityType();
		table(type);
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selector.toSql(), selector.getArgs());
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field field : columns(type)) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, read(cursor, index, field.getType()));
					}
				}
				list.add((T) entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** 第一条符合条件的记录，没有时为null */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector.limit(1));
		return list.isEmpty() ? null : list.get(0);
	}

	/** 带引号的表名，表不存在时先建表 */
	private String table(Class<?> type) throws DbException {
		String table = Selector.quote(type.getSimpleName());
		if (createdTables.contains(type)) {
			return table;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		List<Field> fields = columns(type);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			Class<?> t = field.getType();
			sql.append(i > 0 ? ", " : "").append(Selector.quote(field.getName()))
					.append(isId(field) ? " INTEGER PRIMARY KEY AUTOINCREMENT"
							: t == String.class ? " TEXT" : t == double.class || t == Double.class ? " REAL" : " INTEGER");
		}
		try {
			database.execSQL(sql.append(')').toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
		createdTables.add(type);
		return table;
	}

	private static Object read(Cursor cursor, int index, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(index);
		} else if (t == long.class || t == Long.class) {
			return cursor.getLong(index);
		} else if (t == double.class || t == Double.class) {
			return cursor.getDouble(index);
		}
		return cursor.getString(index);
	}

	private static boolean isId(Field field) {
		Class<?> t = field.getType();
		return "id".equals(field.getName()) && (t == int.class || t == long.class || t == Integer.class || t == Long.class);
	}

	/** 类(含父类)中对应列的字段 */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				Class<?> t = field.getType();
				// Only int, long, double and String fields and their wrappers become columns, so
				// fields of other types, such as boolean or Date, which xUtils 2 converts, are
				// left out of the table and are never saved or read.
				if (!Modifier.isStatic(field.getModifiers()) && (t == int.class || t == long.class || t == double.class
						|| t == Integer.class || t == Long.class || t == Double.class || t == String.class)) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}
}
