/*
 * Wraps a Querydsl delete clause for one table; where calls add predicates and return this for
 * chaining, and execute runs the delete and returns the affected row count.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.querydsl.core.types.Predicate;
import com.querydsl.sql.RelationalPath;
import com.querydsl.sql.dml.SQLDeleteClause;

public class DeleteQuery {

    private SQLDeleteClause clause;

    @MireMexInternalAPI
    public DeleteQuery(ModelDBConnectivity connectivity, RelationalPath<?> from) {
        // Arguments are evaluated left to right, so getConnection runs first and creates the DSL
        // configuration that getDSLConfiguration then returns.
        clause = new SQLDeleteClause(connectivity.getConnection(),
                connectivity.getDSLConfiguration(),
                from);
    }

    @MireMexInternalAPI
    public SQLDeleteClause getDSLQuery() {
        return clause;
    }

    public long execute() {
        return clause.execute();
    }

    public DeleteQuery where(final Predicate e) {
        clause = clause.where(e);
        return this;
    }

    public DeleteQuery where(final Predicate... e) {
        clause = clause.where(e);
        return this;
    }
}
