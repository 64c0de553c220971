package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

/**
 * The query that loads a custom distribution from a sample of values.
 */
public class DatabaseCustomDistributionSampleQuery extends DatabaseTableQuery implements OMDatabaseCustomDistributionSampleQuery {

	private IReference<OMAbstractDatabaseColumn> valueColumn;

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
