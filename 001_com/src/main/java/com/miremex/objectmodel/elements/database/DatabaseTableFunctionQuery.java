package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

/**
 * The query that loads the argument and value columns of a table function.
 */
public class DatabaseTableFunctionQuery extends DatabaseTableQuery implements OMDatabaseTableFunctionQuery {

	private IReference<OMAbstractDatabaseColumn> argumentColumn;

	private IReference<OMAbstractDatabaseColumn> valueColumn;

	@Override
	public IReference<OMAbstractDatabaseColumn> getArgumentColumn() {
		return argumentColumn;
	}

	@Override
	public void setArgumentColumn(IReference<OMAbstractDatabaseColumn> argumentColumn) {
		IReference<OMAbstractDatabaseColumn> old = this.argumentColumn;
		this.argumentColumn = argumentColumn;
		firePropertyChange("Argument Column", old, argumentColumn);
	}

	@Override
	public IReference<OMAbstractDatabaseColumn> getValueColumn() {
		return valueColumn;
	}

	@Override
	public void setValueColumn(IReference<OMAbstractDatabaseColumn> valueColumn) {
		IReference<OMAbstractDatabaseColumn> old = this.valueColumn;
		this.valueColumn = valueColumn;
		firePropertyChange("Value Column", old, valueColumn);
	}
}
