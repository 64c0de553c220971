package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

/**
 * The query that loads a custom distribution from values and their frequencies.
 */
public class DatabaseCustomDistributionFrequencyQuery extends DatabaseTableQuery implements OMDatabaseCustomDistributionFrequencyQuery {

	private IReference<OMAbstractDatabaseColumn> valueColumn;

	private IReference<OMAbstractDatabaseColumn> weightColumn;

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

	@Override
	public IReference<OMAbstractDatabaseColumn> getWeightColumn() {
		return weightColumn;
	}

	@Override
	public void setWeightColumn(IReference<OMAbstractDatabaseColumn> weightColumn) {
		IReference<OMAbstractDatabaseColumn> old = this.weightColumn;
		this.weightColumn = weightColumn;
		firePropertyChange("Weight Column", old, weightColumn);
	}
}
