package com.miremex.codegen;

import com.miremex.objectmodel.elements.database.OMDatabaseQueryCodeValue;

/**
 * Renders the database queries of a model as code; bound by the database plug-in.
 */
public interface IDatabaseCodeGenerationSupport {

	String getSqlString(OMDatabaseQueryCodeValue queryCodeValue);

	String getQueryDSLString(OMDatabaseQueryCodeValue queryCodeValue);

}
