/*
 * Wraps a Querydsl SQLUpdateClause built for one table on the given connection. The set and where
 * calls add to that clause and return this, so they can be chained. execute then runs the UPDATE
 * and returns its affected-row count.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.core.types.Predicate;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.dml.SQLUpdateClause;

import java.util.List;

public class UpdateQuery {

    /**
     * Reassigned from each builder call's return value, so chained calls always act on the latest
     * clause.
     */
    private SQLUpdateClause query;

    @MireMexInternalAPI
    public UpdateQuery(ModelDBConnectivity connectivity, RelationalPath<?> table) {
        this.query = new SQLUpdateClause(connectivity.getConnection(), connectivity.getDSLConfiguration(), table);
    }

    @MireMexInternalAPI
    public SQLUpdateClause getDSLQuery() {
        return query;
    }

    public long execute() {
        return query.execute();
    }

    /**
     * Columns and values are paired by position, so both lists must be in the same order.
     */
    public UpdateQuery set(List<? extends Path<?>> columns, List<?> values) {
        query = query.set(columns, values);
        return this;
    }

    public <T> UpdateQuery set(Path<T> column, Expression<? extends T> expr) {
        query = query.set(column, expr);
        return this;
    }

    public <T> UpdateQuery set(Path<T> column, T value) {
        query = query.set(column, value);
        return this;
    }

    public UpdateQuery where(Predicate where) {
        query = query.where(where);
        return this;
    }

    public UpdateQuery where(Predicate... where) {
        query = query.where(where);
        return this;
    }
}
