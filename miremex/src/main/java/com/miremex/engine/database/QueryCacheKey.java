package com.miremex.engine.database;

import com.querydsl.sql.SQLBindings;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * The key of a cached query result: the kind of result and the query with its bound values
 */
final class QueryCacheKey {

	private final String type;
	private final String sql;
	private final List<Object> bindings;

	QueryCacheKey(String type, SQLBindings sqlBindings) {
		this(type, sqlBindings.getSQL(), sqlBindings.getNullFriendlyBindings().toArray());
	}

	QueryCacheKey(String type, String sql, Object... bindings) {
		this.type = type;
		this.sql = sql;
		this.bindings = Arrays.asList(bindings);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof QueryCacheKey))
			return false;
		QueryCacheKey k = (QueryCacheKey) obj;
		return type.equals(k.type) && sql.equals(k.sql) && bindings.equals(k.bindings);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, sql, bindings);
	}
}
