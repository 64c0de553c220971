/*
 * One predicate of a table query, made up of a column reference, a comparison operator from
 * DatabaseQueryConditionOperator and a value held as string code. Conditions are collected through
 * OMDatabaseTableQuery.getConditions, and isEmpty sits beside the column reference accessors.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;

/**
 * Database query table predicate (condition).  Will not be exported
 */
public interface OMDatabaseQueryCondition
		extends NotEngineClass, OMAbstractModelElement {
	
	public IReference<OMAbstractDatabaseColumn> getColumnReference();
	public void setColumnReference( IReference<OMAbstractDatabaseColumn> column);
	public boolean isEmpty();
	
	public DatabaseQueryConditionOperator getOperator();
	public void setOperator( DatabaseQueryConditionOperator operator );
	
	public IStringCodeValue getValue();
	public void setValue(IStringCodeValue value);
}
