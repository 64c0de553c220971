package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LRUCache;
import com.miremex.engine.Pair;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.dsl.SimpleExpression;
import com.querydsl.sql.Configuration;
import com.querydsl.sql.SQLQuery;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a single-value select and caches the result in one static LRU cache shared by all instances
 * and connections.
 */
@MireMexInternalAPI
public class CachedSelectQuery{

	/**
	 * The cache holds at most 65536 entries before the least recently used ones are evicted.
	 */
	private static final int CACHE_SIZE = 65536; // 2^n
	private static LRUCache<Pair<QueryKey, Expression<?>>, Object> cache = new LRUCache<Pair<QueryKey, Expression<?>>, Object>(CACHE_SIZE);

	private final QueryKey key;
	private final Connection connection;
	private final Configuration configuration;

	public CachedSelectQuery(Connection connection, Configuration configuration, Expression<?> expression) {
		this.connection = connection;
		this.configuration = configuration;
		// The key holds the source expression and the conditions in the order they were added, not
		// the expression later passed to valueOf.
		key = new QueryKey(expression);
	}

	/**
	 * Add all conditions before calling valueOf, because the key's hash and equality change with
	 * each condition.
	 */
	public <T> CachedSelectQuery where(SimpleExpression<T> expression, T value) {
		key.addCondition(expression, value);
		return this;
	}

	/**
	 * A stored null cannot be told apart from a miss, so a query that fetches null runs again on
	 * every call.
	 */
	public <RT> RT valueOf(Expression<RT> expression) {
		Pair<QueryKey, Expression<?>> cacheKey = new Pair<QueryKey, Expression<?>>(key, expression);
		//noinspection unchecked
		RT result = (RT) cache.get(cacheKey);
		if (result == null) {
			SQLQuery<?> query = new SQLQuery<Void>(connection, configuration).from(key.getExpression());
			for (Pair<SimpleExpression, ?> pair : key.getConditions()) {
				query = query.where(pair.getFirst().eq(pair.getSecond()));
			}
			result = query.select(expression).fetchOne();
			cache.put(cacheKey, result);
		}
		return result;
	}

	private static class QueryKey {
		private Expression<?> expression;
		private List<Pair<SimpleExpression, ?>> conditions;

		public QueryKey(Expression<?> expression) {
			this.expression = expression;

			this.conditions = new ArrayList<>();
		}

		public Expression<?> getExpression() {
			return expression;
		}

		public <T> void addCondition(SimpleExpression<T> expression, T value) {
			conditions.add(new Pair<SimpleExpression, T>(expression, value));
		}

		public List<Pair<SimpleExpression, ?>> getConditions() {
			return conditions;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((expression == null) ? 0 : expression.hashCode());
			for(Pair<SimpleExpression, ?> pair : conditions) {
				result = prime * result + ((pair == null) ? 0 : pair.hashCode());
			}
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			QueryKey other = (QueryKey) obj;
			if (expression == null) {
				if (other.expression != null)
					return false;
			} else if (!expression.equals(other.expression))
				return false;
			// Conditions are compared in order, so the same conditions added in a different order
			// form a different key.
			if (conditions.size() == other.conditions.size()) {
				int size = conditions.size();
				for (int i = 0; i < size; i++) {
					if (!conditions.get(i).equals(other.conditions.get(i)))
						return false;
				}
			} else {
				return false;
			}
			return true;
		}
	}
}
