package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.DatabaseMessages;
import com.querydsl.core.NonUniqueResultException;
import com.querydsl.core.Tuple;
import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.sql.ForeignKey;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.RelationalPathBase;
import com.querydsl.sql.SQLBindings;
import com.querydsl.sql.SQLQuery;

import java.util.List;

/**
 * <code>SelectQuery</code> class to represent combined database select queries.
 */
public class SelectQueryBasic<QUERY extends SelectQueryBasic<QUERY>> {

    /**
     * Builder around a QueryDSL SQLQuery that starts from fromTable. Each chaining method stores
     * the returned query back and casts this to QUERY, which is valid only while subclasses pass
     * themselves as QUERY.
     */
    private final RelationalPathBase<?> table;
    protected SQLQuery<Tuple> query;
    private final QuerySupport querySupport;

    @MireMexInternalAPI
    public SelectQueryBasic(ModelDBConnectivity connectivity, RelationalPathBase<?> fromTable) {
        this.querySupport = connectivity.getQuerySupport();
        this.query = new SQLQuery<Tuple>(connectivity.getConnection(), connectivity.getDSLConfiguration());
        // The FROM clause is set once here, and the table is kept so that list() and hasResults()
        // can project all of its columns.
        this.query = this.query.from(fromTable);
        this.table = fromTable;
    }

    @MireMexInternalAPI
    public SQLQuery<Tuple> getDSLQuery() {
        return query;
    }

    /**
     * Returns a list of {@link Tuple}s, which are filled with results of the select query.
     * <p>
     * This functionality is supposed to be used in cases when there is a need to dump all the information from a table or tables.
     * If there is a need to select only specific values or apply aggregation functions to some values, it is also possible using
     * {@link SelectQueryBasic#list(Expression[])} method or a set of <i>firstResult</i> and <i>uniqueResult</i> methods. The number of results
     * can be limited/increased by using {@link SelectQueryBasic#limit(long)} method.
     */
    public List<Tuple> list() {
        // This projects only the FROM table's columns, so columns of joined tables are not part of
        // the returned tuples.
        return this.query.select(table.all()).fetch();
    }

    /**
     * Returns a list of objects specified by the provided parameter, which are filled with results of the select query.
     * <p>
     * This functionality is supposed to be used in cases when there is a need to select only one value without aggregation.
     * If there is a need to select multiple values or apply aggregation functions to some values,
     * it is also possible using {@link SelectQueryBasic#list(Expression[])} method or a set of <i>firstResult</i> and <i>uniqueResult</i> methods.
     * The number of results can be limited/increased by using {@link SelectQueryBasic#limit(long)} method.
     */
    public <RT> List<RT> list(Expression<RT> expression) {
        return query.select(expression).fetch();
    }

    /**
     * Returns an object containing a SQL string and bind parameters for this query.
     *
     * @param expressions the projection to use
     */
    public SQLBindings getSQL(Expression<?>... expressions) {
        return query.select(expressions).getSQL();
    }

    public long count() {
        return count(true);
    }

    /**
     * The tag passed to getCachedValue separates this count from the EXISTS, SINGLE and UNIQUE
     * lookups built from the same SQL. The supplier runs the real count only when getCachedValue
     * invokes it.
     */
    public long count(boolean cached) {
        if (cached) {
            return (long) querySupport.getCachedValue(query.getSQL(), "COUNT", () -> query.fetchCount());
        } else {
            return query.fetchCount();
        }
    }

    @SuppressWarnings("unchecked")
    public QUERY distinct() {
        query = query.distinct();
        return (QUERY) this;
    }

    public BooleanExpression exists() {
        return query.exists();
    }

    public boolean hasResults() {
        return hasResults(true);
    }

    /**
     * A non-null first row means at least one row matches. The result is a plain boolean, so a row
     * made only of NULL columns still counts, because the Tuple itself is not null.
     */
    public boolean hasResults(boolean cached) {
        if (cached) {
            // The cached value is unboxed here, so the supplier must always produce a Boolean.
            return (boolean) querySupport.getCachedValue(query.getSQL(), "EXISTS", () -> query.select(table.all()).fetchFirst() != null);
        } else {
            if (query.select(table.all()).fetchFirst() != null) {
                return true;
            } else {
                return false;
            }
        }
    }

    @SuppressWarnings("unchecked")
    public QUERY fullJoin(EntityPath<?> target) {
        query = query.fullJoin(target);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public <E> QUERY fullJoin(ForeignKey<E> key, RelationalPath<E> entity) {
        query = query.fullJoin(key, entity);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public QUERY groupBy(Expression<?>... expressions) {
        query = query.groupBy(expressions);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public QUERY groupBy(Expression<?> e) {
        query = query.groupBy(e);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public QUERY innerJoin(EntityPath<?> target) {
        query = query.innerJoin(target);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public <E> QUERY innerJoin(ForeignKey<E> key, RelationalPath<E> entity) {
        query = query.innerJoin(key, entity);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public QUERY join(EntityPath<?> target) {
        query = query.join(target);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public <E> QUERY join(ForeignKey<E> key, RelationalPath<E> entity) {
        query = query.join(key, entity);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public QUERY leftJoin(EntityPath<?> target) {
        query = query.leftJoin(target);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public <E> QUERY leftJoin(ForeignKey<E> key, RelationalPath<E> entity) {
        query = query.leftJoin(key, entity);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public QUERY limit(long limit) {
        query = query.limit(limit);
        return (QUERY) this;
    }

    /**
     * A single typed expression resolves to list(Expression<RT>) instead. This varargs form is
     * chosen for two or more expressions, or for an explicit array, and it returns tuples.
     */
    public List<Tuple> list(Expression<?>... projection) {
        return this.query.select(projection).fetch();
    }

    @SuppressWarnings("unchecked")
    public QUERY offset(long offset) {
        query = query.offset(offset);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public QUERY on(Predicate... conditions) {
        query = query.on(conditions);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public QUERY on(Predicate condition) {
        query = query.on(condition);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public QUERY orderBy(OrderSpecifier<?>... os) {
        query = query.orderBy(os);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public QUERY orderBy(OrderSpecifier<?> o) {
        query = query.orderBy(o);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public QUERY rightJoin(EntityPath<?> target) {
        query = query.rightJoin(target);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public <E> QUERY rightJoin(ForeignKey<E> key, RelationalPath<E> entity) {
        query = query.rightJoin(key, entity);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public QUERY where(Predicate... predicates) {
        query = query.where(predicates);
        return (QUERY) this;
    }

    @SuppressWarnings("unchecked")
    public QUERY where(Predicate predicate) {
        query = query.where(predicate);
        return (QUERY) this;
    }

    /**
     * Defaults to the cached path. It returns whatever the first row gives, which may be null when
     * there are no rows.
     */
    public Tuple firstResult(Expression<?>... projection) {
        return firstResult(true, projection);
    }

    /**
     * Zero rows and more than one row both become a RuntimeException, each with its own message.
     * Callers never receive null from this method.
     */
    public Tuple uniqueResult(Expression<?>... projection) {
        try {
            Tuple result = uniqueResult(true, projection);
            if (result == null) {
                throw new RuntimeException(DatabaseMessages.NO_ROWS);
            }
            return result;

        } catch (NonUniqueResultException exc) {
            throw new RuntimeException(DatabaseMessages.MORE_THAN_ONE_ROW);
        }
    }

    public Tuple firstResult(boolean cached, Expression<?>... projection) {
        // The projection is set before getSQL() so that the SQL used for caching includes the
        // selected columns. The projection stays on query after this call.
        query = query.select(projection);
        if (cached) {
            // fetchFirst() returns null when no row matches, so this path can yield null.
            return (Tuple) querySupport.getCachedValue(query.getSQL(), "SINGLE", () -> query.fetchFirst());
        } else {
            Tuple tuple = query.fetchFirst();
            return tuple;
        }
    }

    public Tuple uniqueResult(boolean cached, Expression<?>... projection) {
        try {
            query = query.select(projection);
            Tuple result;
            if (cached) {
                // fetchOne() throws NonUniqueResultException when more than one row matches. That
                // exception is translated below.
                result = (Tuple) querySupport.getCachedValue(query.getSQL(), "UNIQUE", () -> query.fetchOne());
            } else {
                result = query.fetchOne();
            }

            // This covers both the no-row case and a cached null.
            if (result == null) {
                throw new RuntimeException(DatabaseMessages.NO_ROWS);
            }
            return result;

        } catch (NonUniqueResultException exc) {
            throw new RuntimeException(DatabaseMessages.MORE_THAN_ONE_ROW);
        }
    }

    /**
     * These four convenience overloads always pass cached = true.
     */
    public <RT, T> RT firstResult(Expression<T> expression, Class<RT> clazz) {
        return firstResult(true, expression, clazz);
    }

    public <RT> RT firstResult(Expression<RT> expression) {
        return firstResult(true, expression);
    }

    public <RT, T> RT uniqueResult(Expression<T> expression, Class<RT> clazz) {
        return uniqueResult(true, expression, clazz);
    }

    public <RT> RT uniqueResult(Expression<RT> expression) {
        return uniqueResult(true, expression);
    }

    /**
     * The second flag is false for every firstResult overload and true for every uniqueResult
     * overload. When no clazz is given, Object.class is passed.
     */
    public <RT, T> RT firstResult(boolean cached, Expression<T> expression, Class<RT> clazz) {
        return querySupport.fetchQueryResult(cached, false, clazz, query.select(expression));
    }

    @SuppressWarnings("unchecked")
    public <RT> RT firstResult(boolean cached, Expression<RT> expression) {
        return (RT) querySupport.fetchQueryResult(cached, false, Object.class, query.select(expression));
    }

    @SuppressWarnings("unchecked")
    public <RT, T> RT uniqueResult(boolean cached, Expression<T> expression, Class<RT> clazz) {
        return querySupport.fetchQueryResult(cached, true, clazz, query.select(expression));
    }

    @SuppressWarnings("unchecked")
    public <RT> RT uniqueResult(boolean cached, Expression<RT> expression) {
        return (RT) querySupport.fetchQueryResult(cached, true, Object.class, query.select(expression));
    }
}
