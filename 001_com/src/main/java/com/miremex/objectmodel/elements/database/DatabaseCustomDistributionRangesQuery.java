package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.references.IReference;

/**
 * The query that loads a custom distribution from value ranges: their start and end columns, their weights, and the column
 * with the number of observations.
 */
public class DatabaseCustomDistributionRangesQuery extends DatabaseTableQuery implements OMDatabaseCustomDistributionRangesQuery {

	private IReference<OMAbstractDatabaseColumn> startColumn;

	private IReference<OMAbstractDatabaseColumn> endColumn;

	private IReference<OMAbstractDatabaseColumn> weightColumn;

	private IReference<OMAbstractDatabaseColumn> numberOfObservationColumn;

	@Override
	public IReference<OMAbstractDatabaseColumn> getStartColumn() {
		return startColumn;
	}

	@Override
	public void setStartColumn(IReference<OMAbstractDatabaseColumn> startColumn) {
		IReference<OMAbstractDatabaseColumn> old = this.startColumn;
		this.startColumn = startColumn;
		firePropertyChange("Start Column", old, startColumn);
	}

	@Override
	public IReference<OMAbstractDatabaseColumn> getEndColumn() {
		return endColumn;
	}

	@Override
	public void setEndColumn(IReference<OMAbstractDatabaseColumn> endColumn) {
		IReference<OMAbstractDatabaseColumn> old = this.endColumn;
		this.endColumn = endColumn;
		firePropertyChange("End Column", old, endColumn);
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

	public IReference<OMAbstractDatabaseColumn> getNumberOfObservationColumn() {
		return numberOfObservationColumn;
	}

	public void setNumberOfObservationColumn(IReference<OMAbstractDatabaseColumn> numberOfObservationColumn) {
		IReference<OMAbstractDatabaseColumn> old = this.numberOfObservationColumn;
		this.numberOfObservationColumn = numberOfObservationColumn;
		firePropertyChange("Number Of Observation Column", old, numberOfObservationColumn);
	}
}
