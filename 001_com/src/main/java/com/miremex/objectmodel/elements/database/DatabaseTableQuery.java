package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.util.OMModifiableList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A query that loads data from a database table or view: the table and the conditions that select
 * its rows. The queries of table functions and custom distributions add the columns they read.
 */
public class DatabaseTableQuery extends AbstractModelElement implements OMDatabaseTableQuery {

	private final ConditionList conditions = new ConditionList();

	private IReference<OMAbstractDatabaseTable<?>> tableReference;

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
