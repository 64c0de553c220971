package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.DatabaseTableQuery;
import com.miremex.objectmodel.elements.references.IReference;


/**
 * The query that loads the intervals of a schedule from a database table: the columns that hold
 * each interval's start, end and value, and the conditions that select the rows.
 */
public class DatabaseScheduleIntervalQuery extends DatabaseTableQuery implements OMDatabaseScheduleIntervalQuery {

	private IReference<OMAbstractDatabaseColumn> endColumn;

	private IReference<OMAbstractDatabaseColumn> startColumn;

	private IReference<OMAbstractDatabaseColumn> valueColumn;

	public DatabaseScheduleIntervalQuery() {
		super();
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
