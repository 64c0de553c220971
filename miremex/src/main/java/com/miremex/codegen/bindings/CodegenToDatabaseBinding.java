/*
 * Implements the codegen-to-database access interface by delegating each call to database-side
 * code: the database manager of the model's workspace context, the SQL generator for query text,
 * and the JDBC exporter for table-creation SQL.
 */
package com.miremex.codegen.bindings;

import com.miremex.database.JdbcDatabaseExporter;
import com.miremex.database.generation.CodegenSqlGenerator;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;

public class CodegenToDatabaseBinding implements ICodegenToDatabaseAccess {

	@Override
	public boolean isDatabaseUsed(OMModel omModel) {
		// Whether a database is used is decided per model, through the workspace context found for
		// it.
		return WorkspaceContext.getFor(omModel).getDatabaseManager().isDatabaseUsed(omModel);
	}
	
	@Override
	public String generateInternalQueryText(OMDatabaseTableQuery query) {
		return CodegenSqlGenerator.generateInternalQueryText(query);
	}
	
	@Override
	public String getSqlForTableCreation(OMAbstractDatabaseTable<?> table) {
		return JdbcDatabaseExporter.getSqlForTableCreation(table);
	}

}
