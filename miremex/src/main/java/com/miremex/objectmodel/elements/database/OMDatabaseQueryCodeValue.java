package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.IAMECodeValue;
import com.miremex.objectmodel.elements.ICodeNotUnitValue;
import com.miremex.objectmodel.elements.references.IReference;

/**
 * Allow set script for query generation which function will be accessible as Object. The type of result is defined by {@link QueryType}. 
 *
 */
public interface OMDatabaseQueryCodeValue extends IAMECodeValue, ICodeNotUnitValue, OMDatabaseTableQuery {
	
	/**
	 * @forGeneratedApiUse
	 */
	@Override
	public String getCode();
	@Override
	public boolean isEmpty();
	
	/**
	 * The type of the query result.
	 */
	QueryType getType();
	
	/**
	 * The result type decides what the generated function returns: a single value, a list, a
	 * count, an existence check or records.
	 */
	void setType( QueryType type_ );
	
	/**
	 * The reference to database table column which value will be returned.
	 * 
	 * @forGeneratedApiUse
	 */
	public IReference<OMAbstractDatabaseColumn> getColumnReference();
	public void setColumnReference( IReference<OMAbstractDatabaseColumn> column_ref );
}
