/*
 * A table query that maps one column to another like a function, with an argument column and a
 * value column, each given as a column reference.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

public interface OMDatabaseTableFunctionQuery extends OMDatabaseTableQuery 
{
	IReference<OMAbstractDatabaseColumn> getArgumentColumn();

	void setArgumentColumn(IReference<OMAbstractDatabaseColumn> columnReference);
	
	IReference<OMAbstractDatabaseColumn> getValueColumn();

	void setValueColumn(IReference<OMAbstractDatabaseColumn> valueColumn);
}
