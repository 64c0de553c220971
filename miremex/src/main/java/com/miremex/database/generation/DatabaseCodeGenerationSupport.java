/*
 * Adapts the shared query generators to the code generation support interface, rendering a query
 * code value as SQL or query DSL text in the value's own query type.
 */
package com.miremex.database.generation;

import com.miremex.codegen.IDatabaseCodeGenerationSupport;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;

public class DatabaseCodeGenerationSupport implements IDatabaseCodeGenerationSupport {

    /**
     * Always renders with the SQL generator, using the query's own type.
     */
    public String getSqlString(OMDatabaseQueryCodeValue queryCodeValue) {
        return DatabaseQueryGenerator.SQL.generate(queryCodeValue, queryCodeValue.getType());
    }

    public String getQueryDSLString(OMDatabaseQueryCodeValue queryCodeValue) {
        // The static helper renders with the QUERY_DSL instance and the value's own type, matching
        // the SQL method above.
        return DatabaseQueryGenerator.getQueryDSLString(queryCodeValue);
    }
}
