// Replacement for the xUtils 2 library: WhereBuilder, a WHERE clause with its values as bound arguments.
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	public static WhereBuilder b(String column, String op, Object value) {
		return new WhereBuilder().add(null, column, op, value);
	}

	public WhereBuilder and(String column, String op, Object value) {
		return add("AND", column, op, value);
	}

	public WhereBuilder or(String column, String op, Object value) {
		return add("OR", column, op, value);
	}

	/** The clause, with one ? per value; used by DbUtils. */
	public String getWhere() {
		return sql.toString();
	}

	/** The values, in the order of the ?s; used by DbUtils. */
	public String[] getArgs() {
		return args.toArray(new String[0]);
	}

	/**
	 * "in" takes an array or a list. A null value with "=" gives IS NULL.
	 */
	private WhereBuilder add(String join, String column, String op, Object value) {
		if (join != null) {
			sql.append(' ').append(join).append(' ');
		}
		sql.append(column).append(' ');
		if ("in".equalsIgnoreCase(op)) {
			List<Object> values = new ArrayList<Object>();
			if (value instanceof Iterable) {
				for (Object o : (Iterable<?>) value) {
					values.add(o);
				}
			} else {
				for (int i = 0; i < Array.getLength(value); i++) {
					values.add(Array.get(value, i));
				}
			}
			sql.append("IN (");
			for (int i = 0; i < values.size(); i++) {
				sql.append(i == 0 ? "?" : ",?");
				args.add(arg(values.get(i)));
			}
			sql.append(')');
		} else if (value == null && "=".equals(op)) {
			sql.append("IS NULL");
		} else {
			// Each value goes out as a bound ? argument here; xUtils's WhereBuilder writes the
			// values into the clause text itself and quotes strings.
			sql.append(op).append(" ?");
			args.add(arg(value));
		}
		return this;
	}

	/** Values as DbUtils stores them: booleans as 1/0 and dates as milliseconds. */
	private static String arg(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return String.valueOf(value);
	}
}
