package com.miremex.codegen.bindings;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseTableQuery;

/**
 * What code generation asks of the model database; bound by the codegen Activator.
 */
public interface ICodegenToDatabaseAccess {

	boolean isDatabaseUsed(OMModel omModel);

	String generateInternalQueryText(OMDatabaseTableQuery query);

	String getSqlForTableCreation(OMAbstractDatabaseTable<?> table);

}
