// Stand-in for xUtils 2's DbUtils: stores plain objects in the app's SQLite database "xUtils.db".
// One table per entity class, named after its simple name; one column per non-static,
// non-transient field of a supported type (int, long, short, byte, boolean and their wrappers:
// INTEGER; double, float and wrappers: REAL; String, char: TEXT). An int/long field named "id" is
// the INTEGER PRIMARY KEY AUTOINCREMENT and is set back on save. Entities need a no-arg
// constructor (it may be private). One instance per database file; values always travel as bound
// arguments.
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

public class DbUtils {
	private static final String DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;
	/** 本实例已建过表的类 */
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
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		ContentValues values = new ContentValues();
		Field idField = null;
		try {
			for (Field field : columns(type)) {
				if (isId(field)) {
					idField = field;
					Object id = field.get(entity);
					if (id != null && ((Number) id).longValue() > 0) {
						values.put(Selector.quote(field.getName()), ((Number) id).longValue());
					}
					continue;
				}
				put(values, Selector.quote(field.getName()), field.get(entity));
			}
			long rowId = database.insertOrThrow(Selector.quote(type.getSimpleName()), null, values);
			if (idField != null) {
				if (idField.getType() == int.class || idField.getType() == Integer.class) {
					idField.set(entity, (int) rowId);
				} else {
					idField.set(entity, rowId);
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		Field idField = idField(type);
		try {
			database.delete(Selector.quote(type.getSimpleName()), Selector.quote(idField.getName()) + " = ?",
					new String[] { String.valueOf(idField.get(entity)) });
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		createTableIfNotExist(entityType);
		try {
			database.delete(Selector.quote(entityType.getSimpleName()), null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** 符合条件的全部记录，没有时为空列表 */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		createTableIfNotExist(type);
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selector.toSql(), selector.getArgs());
			while (cursor.moveToNext()) {
				list.add((T) read(type, cursor));
			}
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

	private void createTableIfNotExist(Class<?> type) throws DbException {
		if (createdTables.contains(type)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(Selector.quote(type.getSimpleName())).append(" (");
		List<Field> fields = columns(type);
		if (fields.isEmpty()) {
			throw new DbException("no column in " + type.getName());
		}
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(Selector.quote(field.getName())).append(' ');
			sql.append(isId(field) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(field.getType()));
		}
		sql.append(')');
		try {
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
		createdTables.add(type);
	}

	private Object read(Class<?> type, Cursor cursor) throws DbException {
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object entity = constructor.newInstance();
			for (Field field : columns(type)) {
				int index = cursor.getColumnIndex(field.getName());
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				Class<?> t = field.getType();
				if (t == int.class || t == Integer.class) {
					field.set(entity, cursor.getInt(index));
				} else if (t == long.class || t == Long.class) {
					field.set(entity, cursor.getLong(index));
				} else if (t == short.class || t == Short.class) {
					field.set(entity, cursor.getShort(index));
				} else if (t == byte.class || t == Byte.class) {
					field.set(entity, (byte) cursor.getInt(index));
				} else if (t == boolean.class || t == Boolean.class) {
					field.set(entity, cursor.getInt(index) != 0);
				} else if (t == double.class || t == Double.class) {
					field.set(entity, cursor.getDouble(index));
				} else if (t == float.class || t == Float.class) {
					field.set(entity, cursor.getFloat(index));
				} else if (t == char.class || t == Character.class) {
					String s = cursor.getString(index);
					if (s.length() > 0) {
						field.set(entity, s.charAt(0));
					}
				} else {
					field.set(entity, cursor.getString(index));
				}
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}

	private static void put(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			values.put(key, ((Number) value).intValue());
		} else if (value instanceof Long) {
			values.put(key, (Long) value);
		} else if (value instanceof Boolean) {
			values.put(key, (Boolean) value ? 1 : 0);
		} else if (value instanceof Double) {
			values.put(key, (Double) value);
		} else if (value instanceof Float) {
			values.put(key, (Float) value);
		} else {
			values.put(key, value.toString());
		}
	}

	private static String sqlType(Class<?> t) {
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		return "INTEGER";
	}

	private static boolean isSupported(Class<?> t) {
		return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class || t == Short.class
				|| t == Byte.class || t == Boolean.class || t == Double.class || t == Float.class || t == Character.class;
	}

	private static boolean isId(Field field) {
		Class<?> t = field.getType();
		return "id".equals(field.getName())
				&& (t == int.class || t == Integer.class || t == long.class || t == Long.class);
	}

	private static Field idField(Class<?> type) throws DbException {
		for (Field field : columns(type)) {
			if (isId(field)) {
				return field;
			}
		}
		throw new DbException("no id in " + type.getName());
	}

	/** 类(含父类)中对应列的字段 */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
						|| !isSupported(field.getType())) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
