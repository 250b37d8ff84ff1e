// Replacement for the xUtils 2 library: DbUtils, a small ORM over android.database.sqlite. One table per
// entity class (its full name with '.' replaced by '_'), one column per field under the field's name.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Unique;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

	private static final String DEFAULT_DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Table> tables = new ConcurrentHashMap<Class<?>, Table>();
	private static final Map<Class<?>, Class<?>> BOXES = Map.of(int.class, Integer.class, long.class, Long.class,
			short.class, Short.class, byte.class, Byte.class, boolean.class, Boolean.class, float.class, Float.class,
			double.class, Double.class);
	private static final Gson gson = new Gson();

	private final SQLiteDatabase db;
	/** Tables this instance has created or found, so CREATE runs once per table. */
	private final Set<String> created = ConcurrentHashMap.newKeySet();
	private boolean allowTransaction;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	/** Opens the default database. */
	public static DbUtils create(Context context) {
		return create(context, DEFAULT_DB_NAME);
	}

	/** Opens the named database; one instance per database file (a new one if the cached one was closed). */
	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils d = instances.get(path);
		if (d == null || !d.db.isOpen()) {
			// This stub handles no DaoConfig, database version or upgrade listener, unlike the
			// xUtils library's create overloads.
			d = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			instances.put(path, d);
		}
		return d;
	}

	/** With true, saveAll, saveOrUpdateAll and deleteAll(List) run in one transaction. */
	public void configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
	}

	public void save(Object entity) throws DbException {
		run(() -> insert(entity));
	}

	public void saveAll(List<?> entities) throws DbException {
		inTransaction(() -> {
			for (Object entity : entities) {
				insert(entity);
			}
			return null;
		});
	}

	public void saveOrUpdate(Object entity) throws DbException {
		run(() -> saveOrUpdateOne(entity));
	}

	public void saveOrUpdateAll(List<?> entities) throws DbException {
		inTransaction(() -> {
			for (Object entity : entities) {
				saveOrUpdateOne(entity);
			}
			return null;
		});
	}

	/** Updates the given columns (all but the key when none are given) of the row with the entity's key. */
	public void update(Object entity, String... columns) throws DbException {
		run(() -> {
			Table t = ensure(entity.getClass());
			WhereBuilder where = byKey(t, entity);
			return db.update(t.name, values(t, entity, false, columns.length == 0 ? null : Arrays.asList(columns)),
					where.getWhere(), where.getArgs());
		});
	}

	public void delete(Object entity) throws DbException {
		run(() -> {
			Table t = ensure(entity.getClass());
			return delete(t, byKey(t, entity));
		});
	}

	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		run(() -> delete(ensure(entityType), where));
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		run(() -> delete(ensure(entityType), null));
	}

	public void deleteAll(List<?> entities) throws DbException {
		inTransaction(() -> {
			for (Object entity : entities) {
				Table t = ensure(entity.getClass());
				delete(t, byKey(t, entity));
			}
			return null;
		});
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, null, null);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector.getEntityType(), selector.getWhere(), selector.getOrderBy(), null);
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		return first(query(entityType, null, null, "1"));
	}

	public <T> T findFirst(Selector selector) throws DbException {
		return first(query(selector.getEntityType(), selector.getWhere(), selector.getOrderBy(), "1"));
	}

	public <T> T findById(Class<T> entityType, Object id) throws DbException {
		Table t = run(() -> table(entityType));
		return first(query(entityType, WhereBuilder.b(t.key.getName(), "=", id), null, "1"));
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		run(() -> ensure(entityType));
	}

	public void dropTable(Class<?> entityType) throws DbException {
		run(() -> {
			Table t = table(entityType);
			db.execSQL("DROP TABLE IF EXISTS " + t.name);
			return created.remove(t.name);
		});
	}

	/** Runs the SQL as given; the caller closes the cursor. */
	public Cursor execQuery(String sql) throws DbException {
		return run(() -> db.rawQuery(sql, null));
	}

	public void execNonQuery(String sql) throws DbException {
		run(() -> {
			db.execSQL(sql);
			return null;
		});
	}

	private Object insert(Object entity) throws Exception {
		Table t = ensure(entity.getClass());
		long rowId = db.insertOrThrow(t.name, null, values(t, entity, !t.autoIncrement, null));
		if (t.autoIncrement) {
			t.key.set(entity, box(t.key.getType()) == Integer.class ? (Object) (int) rowId : (Object) rowId);
		}
		return null;
	}

	/** Replaces the row by key when the key is set (non-zero, non-null), else inserts. */
	private Object saveOrUpdateOne(Object entity) throws Exception {
		Table t = ensure(entity.getClass());
		Object key = t.key.get(entity);
		if (key == null || (key instanceof Number && ((Number) key).longValue() == 0)) {
			return insert(entity);
		}
		return db.replaceOrThrow(t.name, null, values(t, entity, true, null));
	}

	private int delete(Table t, WhereBuilder where) {
		return where == null ? db.delete(t.name, null, null) : db.delete(t.name, where.getWhere(), where.getArgs());
	}

	private static WhereBuilder byKey(Table t, Object entity) throws IllegalAccessException {
		return WhereBuilder.b(t.key.getName(), "=", t.key.get(entity));
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Class<?> entityType, WhereBuilder where, String orderBy, String limit)
			throws DbException {
		return run(() -> {
			Table t = ensure(entityType);
			List<T> list = new ArrayList<T>();
			try (Cursor c = db.query(t.name, null, where == null ? null : where.getWhere(),
					where == null ? null : where.getArgs(), null, null, orderBy, limit)) {
				while (c.moveToNext()) {
					list.add((T) read(t, entityType, c));
				}
			}
			return list;
		});
	}

	private static <T> T first(List<T> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	/** Creates the entity's table on its first use by this instance. */
	private Table ensure(Class<?> entityType) throws DbException {
		Table t = table(entityType);
		if (!created.contains(t.name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(t.name).append(" (");
			for (Field f : t.fields) {
				// Columns always take the field's name; this stub does not read the library's
				// @Column annotation, which can rename a column.
				sql.append(f == t.fields.get(0) ? "" : ", ").append(f.getName()).append(' ').append(columnType(f));
				if (f == t.key) {
					sql.append(t.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
				if (f.isAnnotationPresent(Unique.class)) {
					sql.append(" UNIQUE");
				}
			}
			db.execSQL(sql.append(')').toString());
			created.add(t.name);
		}
		return t;
	}

	/** An entity class's table: its name, its fields, and its key field. */
	private static final class Table {
		final String name;
		final List<Field> fields = new ArrayList<Field>();
		Field key;
		boolean autoIncrement;

		Table(String name) {
			this.name = name;
		}
	}

	/**
	 * Columns are the non-static, non-transient fields of the class and its superclasses. The key is
	 * the @Id field, else a field named id or _id; an int or long key without @NoAutoIncrement is
	 * generated by SQLite.
	 */
	private static Table table(Class<?> entityType) throws DbException {
		Table t = tables.get(entityType);
		if (t != null) {
			return t;
		}
		// The table name always comes from the class name; this stub does not read the library's
		// @Table annotation.
		t = new Table(entityType.getName().replace('.', '_'));
		Field idField = null;
		Set<String> names = new HashSet<String>();
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Only the Java transient modifier excludes a field; this stub does not read the
				// library's @Transient annotation.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !names.add(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				t.fields.add(f);
				if (f.isAnnotationPresent(Id.class)) {
					t.key = f;
				} else if (idField == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
					idField = f;
				}
			}
		}
		if (t.key == null) {
			t.key = idField;
		}
		if (t.key == null) {
			throw new DbException(entityType.getName() + " has no @Id, id or _id field");
		}
		Class<?> keyType = box(t.key.getType());
		t.autoIncrement = !t.key.isAnnotationPresent(NoAutoIncrement.class)
				&& (keyType == Integer.class || keyType == Long.class);
		tables.put(entityType, t);
		return t;
	}

	private static Class<?> box(Class<?> type) {
		return BOXES.getOrDefault(type, type);
	}

	private static boolean isInteger(Class<?> t) {
		return t == Integer.class || t == Long.class || t == Short.class || t == Byte.class;
	}

	/** Numbers, booleans (1/0) and Dates (milliseconds) are stored natively, other objects as Gson JSON text. */
	private static String columnType(Field f) {
		Class<?> t = box(f.getType());
		if (isInteger(t) || t == Boolean.class || t == Date.class) {
			return "INTEGER";
		}
		if (t == Float.class || t == Double.class) {
			return "REAL";
		}
		return t == byte[].class ? "BLOB" : "TEXT";
	}

	/** The entity's field values by column; the key only when withKey, other fields only if in columns (null: all). */
	private static ContentValues values(Table t, Object entity, boolean withKey, Collection<String> columns)
			throws IllegalAccessException {
		ContentValues cv = new ContentValues();
		for (Field f : t.fields) {
			if (f == t.key ? !withKey : columns != null && !columns.contains(f.getName())) {
				continue;
			}
			String col = f.getName();
			Class<?> type = box(f.getType());
			Object v = f.get(entity);
			if (v == null) {
				cv.putNull(col);
			} else if (isInteger(type)) {
				cv.put(col, ((Number) v).longValue());
			} else if (type == Boolean.class) {
				cv.put(col, (Boolean) v ? 1 : 0);
			} else if (type == Date.class) {
				cv.put(col, ((Date) v).getTime());
			} else if (type == Float.class || type == Double.class) {
				cv.put(col, ((Number) v).doubleValue());
			} else if (type == String.class) {
				cv.put(col, (String) v);
			} else if (type == byte[].class) {
				cv.put(col, (byte[]) v);
			} else {
				// This JSON fallback is the stub's own; the library maps field types through its
				// column converters and its @Foreign and @Finder links instead.
				cv.put(col, gson.toJson(v, f.getGenericType()));
			}
		}
		return cv;
	}

	/** A new entity (no-arg constructor) from the cursor's row; fields without a column keep their value. */
	private static Object read(Table t, Class<?> entityType, Cursor c) throws Exception {
		Constructor<?> constructor = entityType.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object entity = constructor.newInstance();
		for (Field f : t.fields) {
			int i = c.getColumnIndex(f.getName());
			if (i < 0) {
				continue;
			}
			Class<?> type = box(f.getType());
			Object v;
			if (c.isNull(i)) {
				if (f.getType().isPrimitive()) {
					continue;
				}
				v = null;
			} else if (type == Integer.class) {
				v = c.getInt(i);
			} else if (type == Long.class) {
				v = c.getLong(i);
			} else if (type == Short.class) {
				v = c.getShort(i);
			} else if (type == Byte.class) {
				v = (byte) c.getInt(i);
			} else if (type == Boolean.class) {
				v = c.getInt(i) != 0;
			} else if (type == Date.class) {
				v = new Date(c.getLong(i));
			} else if (type == Float.class) {
				v = c.getFloat(i);
			} else if (type == Double.class) {
				v = c.getDouble(i);
			} else if (type == String.class) {
				v = c.getString(i);
			} else if (type == byte[].class) {
				v = c.getBlob(i);
			} else {
				v = gson.fromJson(c.getString(i), f.getGenericType());
			}
			f.set(entity, v);
		}
		return entity;
	}

	private interface Op<R> {
		R run() throws Exception;
	}

	/** Runs op, turning any failure into a DbException. */
	private static <R> R run(Op<R> op) throws DbException {
		try {
			return op.run();
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void inTransaction(Op<?> op) throws DbException {
		run(() -> {
			if (!allowTransaction) {
				return op.run();
			}
			db.beginTransaction();
			try {
				op.run();
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return null;
		});
	}
}
