package com.miremex.database.editor;

import static com.miremex.database.DatabaseOMProcessor.quoteName;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT on one table of the model database: all columns or the distinct values of given
 * columns, with optional where conditions (all must hold) and ordering.
 */
public class SelectQueryProperties {

	public enum Type {
		ALL, DISTINCT_GIVEN_COLUMNS
	}

	private final Type type;
	private final String[] columns;
	private final String tableName;
	private final SelectWhere[] where;
	private final SelectOrderBy[] orderBy;

	public SelectQueryProperties(Type type, String[] columns, String tableName, SelectWhere[] where, SelectOrderBy[] orderBy) {
		this.type = type;
		this.columns = columns;
		this.tableName = tableName;
		this.where = where;
		this.orderBy = orderBy;
	}

	public static SelectQueryProperties allFrom(String tableName) {
		return new SelectQueryProperties(Type.ALL, null, tableName, null, null);
	}

	/**
	 * Whether the query gives all columns of the table.
	 */
	public boolean isAll() {
		return type == Type.ALL;
	}

	public String getTableName() {
		return tableName;
	}

	private String columnList() {
		List<String> names = new ArrayList<>();
		for (String column : columns) {
			names.add(quoteName(column));
		}
		return String.join(", ", names);
	}

	/**
	 * The FROM and WHERE part; the values of the conditions are added to parameters.
	 */
	private String fromWhere(List<Object> parameters) {
		StringBuilder sql = new StringBuilder(" FROM ").append(quoteName(tableName));
		if (where != null && where.length > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < where.length; i++) {
				sql.append(i == 0 ? "" : " AND ").append(where[i].toSQL(parameters));
			}
		}
		return sql.toString();
	}

	/**
	 * The query's SQL text; the values to bind to its question marks are added to parameters.
	 */
	public String toSQL(List<Object> parameters) {
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(type == Type.DISTINCT_GIVEN_COLUMNS ? "DISTINCT " + columnList() : "*");
		sql.append(fromWhere(parameters));
		if (orderBy != null && orderBy.length > 0) {
			sql.append(" ORDER BY ");
			for (int i = 0; i < orderBy.length; i++) {
				sql.append(i == 0 ? "" : ", ").append(orderBy[i].toSQL());
			}
		}
		return sql.toString();
	}

	/**
	 * The SQL that counts the rows the query gives.
	 */
	public String toCountSQL(List<Object> parameters) {
		if (type == Type.DISTINCT_GIVEN_COLUMNS) {
			List<Object> inner = new ArrayList<>();
			String sql = "SELECT COUNT(*) FROM (SELECT DISTINCT " + columnList() + fromWhere(inner) + ")";
			parameters.addAll(inner);
			return sql;
		}
		return "SELECT COUNT(*)" + fromWhere(parameters);
	}
}
