/*
 * Runs a select over one table and turns the rows into engine values. Each method calls select on
 * the inherited query with its expressions and hands the rows on. They go to a reader that builds
 * a TableFunction, a double[] or an int[], or to database.wrapResultSet, so the returned engine
 * ResultSet sits in the database's statement registry. castValue converts values with the
 * Utilities instance given at construction.
 */
package com.miremex.engine.database;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.TableFunction;
import com.miremex.engine.Utilities;
import com.miremex.engine.connectivity.ResultSet;
import com.miremex.engine.internal.results.DoubleArrayResultReader;
import com.miremex.engine.internal.results.IntArrayResultReader;
import com.miremex.engine.internal.results.TableFunctionResultReader;
import com.querydsl.core.types.Expression;
import com.querydsl.sql.RelationalPathBase;

public class SelectQuery extends SelectQueryBasic<SelectQuery> {
    
    private final ModelDatabase database;
    private final Utilities utilities;
    
    @MireMexInternalAPI
    public SelectQuery(final ModelDatabase database, final RelationalPathBase<?> table, final Utilities utilities) {
        super(database, table);
        this.database = database;
        this.utilities = utilities;
    }
    
    protected <RT, T> RT castValue(T from, Class<RT> clazz){
        return utilities.castTypes(from, clazz);
    }
    
    /**
     * Selects the argument and result expressions as two columns, in that order, for the
     * TableFunction reader.
     */
    public TableFunction tableFunction(final TableFunction function, final Expression<? extends Number> argument, final Expression<? extends Number> result) {
        return new TableFunctionResultReader(function).read(query.select(argument, result).getResults());
    }
    
    public com.miremex.engine.connectivity.ResultSet getResults(final Expression<?>... expressions) {
        return database.wrapResultSet(query.select(expressions).getResults());
    }
    
    public double[] arrayOfDouble(final Expression<? extends Number> parameter) {
        return DoubleArrayResultReader.INSTANCE.read(query.select(parameter).getResults());
    }
    
    public int[] arrayOfInt(final Expression<? extends Number> parameter) {
        return IntArrayResultReader.INSTANCE.read(query.select(parameter).getResults());
    }
    
}
