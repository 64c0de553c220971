package com.miremex.objectmodel.elements.graphical.schedule;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseColumn;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.database.OMDatabaseQueryCondition;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.util.OMModifiableList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The query that loads the intervals of a schedule from a database table: the columns that hold
 * each interval's start, end and value, and the conditions that select the rows.
 */
public class DatabaseScheduleIntervalQuery extends AbstractModelElement implements OMDatabaseScheduleIntervalQuery {

	private final ConditionList conditions = new ConditionList();

	private IReference<OMAbstractDatabaseColumn> endColumn;

	private IReference<OMAbstractDatabaseColumn> startColumn;

	private IReference<OMAbstractDatabaseTable<?>> tableReference;

	private IReference<OMAbstractDatabaseColumn> valueColumn;

	public DatabaseScheduleIntervalQuery() {
		super();
	}

	/**
	 * @return the conditions of the query
	 */
	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		return conditions;
	}

	@Override
	public OMModifiableList<OMDatabaseQueryCondition> getConditions() {
		return conditions;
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
	public IReference<OMAbstractDatabaseTable<?>> getTableReference() {
		return tableReference;
	}

	@Override
	public void setTableReference(IReference<OMAbstractDatabaseTable<?>> tableReference) {
		IReference<OMAbstractDatabaseTable<?>> old = this.tableReference;
		this.tableReference = tableReference;
		firePropertyChange("Table Reference", old, tableReference);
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

	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		return element instanceof OMDatabaseQueryCondition;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		conditions.add((OMDatabaseQueryCondition) element);
		element.setParent(this);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		return conditions.remove(element);
	}

	private static class ConditionList extends ArrayList<OMDatabaseQueryCondition> implements OMModifiableList<OMDatabaseQueryCondition> {
	}
}
