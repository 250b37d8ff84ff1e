// Replacement for the xUtils 2 library: Selector, the query that DbUtils.findAll/findFirst run on an entity's table.
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String column, String op, Object value) {
		where = WhereBuilder.b(column, op, value);
		return this;
	}

	public Selector and(String column, String op, Object value) {
		where.and(column, op, value);
		return this;
	}

	public Selector or(String column, String op, Object value) {
		where.or(column, op, value);
		return this;
	}

	public Selector orderBy(String column) {
		orderBy = column;
		return this;
	}

	/** The entity class queried; used by DbUtils. */
	public Class<?> getEntityType() {
		return entityType;
	}

	/** The WHERE clause, or null; used by DbUtils. */
	public WhereBuilder getWhere() {
		return where;
	}

	/** The ORDER BY column, or null; used by DbUtils. */
	public String getOrderBy() {
		return orderBy;
	}
}
