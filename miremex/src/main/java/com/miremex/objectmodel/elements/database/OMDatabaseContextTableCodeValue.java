package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.IAMECodeValue;
import com.miremex.objectmodel.elements.ICodeNotUnitValue;

/**
 * Define a table which will be used as a connection for parameters binding to SQL queries.
 */
public interface OMDatabaseContextTableCodeValue
        extends IAMECodeValue, ICodeNotUnitValue, OMDatabaseTableQuery {

    /**
     * forGeneratedApiUse
     */
    @Override
    String getCode();

    /**
     * forGeneratedApiUse
     */
    @Override
    boolean isEmpty();

}
