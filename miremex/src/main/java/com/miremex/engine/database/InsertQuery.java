/*
 * Wraps a Querydsl insert clause for one table, built from the connectivity's connection and DSL
 * configuration. A row is filled through columns plus values or through set per path; each returns
 * this for chaining, and execute runs the insert and returns the affected row count.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.querydsl.core.types.Expression;
import com.querydsl.core.types.Path;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.dml.SQLInsertClause;

public class InsertQuery {

    private SQLInsertClause clause;

    @MireMexInternalAPI
    public InsertQuery(ModelDBConnectivity connectivity, RelationalPath<?> into) {
        // getConnection is evaluated before getDSLConfiguration, so the configuration it creates
        // on first connect is already set.
        this.clause = new SQLInsertClause(connectivity.getConnection(),
                connectivity.getDSLConfiguration(),
                into);
    }

    @MireMexInternalAPI
    public SQLInsertClause getDSLQuery() {
        return clause;
    }


    public InsertQuery columns(Path<?>... columns) {
        this.clause = clause.columns(columns);
        return this;
    }

    public <T> InsertQuery set(Path<T> path, Expression<? extends T> expression) {
        this.clause = clause.set(path, expression);
        return this;
    }

    public InsertQuery values(Object... values) {
        this.clause = clause.values(values);
        return this;
    }

    public long execute() {
        return this.clause.execute();
    }

}
