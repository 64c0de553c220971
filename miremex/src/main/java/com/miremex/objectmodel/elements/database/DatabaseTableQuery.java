/*
 * Holds a query's table reference, an optional column reference and its conditions. The conditions
 * live in one final ConditionList that serves as the element's children and as the modifiable
 * condition list, so edits made through either accessor show in the other. Children are added
 * through addModelElement, which appends a condition and makes this query its parent. Each
 * reference setter fires a change event named exactly like the field's @Property value.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.util.OMModifiableList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A query that loads data from a database table or view: the table and the conditions that select
 * its rows. The queries of table functions and custom distributions add the columns they read.
 */
public class DatabaseTableQuery extends AbstractModelElement implements OMDatabaseTableQuery {

	/**
	 * Final, so the list object never changes and only its contents do; readOnly marks the
	 * property as not settable as a whole.
	 */
	@Property(value = "DATABASE_QUERY_CODE_VALUE_CONDITIONS", readOnly = true)
	private final ConditionList conditions = new ConditionList();

	/**
	 * Combo in the General section placed after Load From Database, hidden while that property is
	 * false.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Load From Database")
	@Widget(WidgetType.COMBO)
	@Hide(conditions = @Condition(propertyName = "Load From Database", values = HideDisableValue.BOOLEAN_FALSE))
	@Label(LabelsRepo.TABLE)
	@Property("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE")
	private IReference<OMAbstractDatabaseTable<?>> tableReference;

	/**
	 * Has no section, widget or label annotation, unlike the table reference, only the property
	 * name its events use.
	 */
	@Property("DATABASE_QUERY_CODE_VALUE_VALUE_COLUMN_REFERENCE")
	private IReference<OMAbstractDatabaseColumn> columnReference;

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
		// The previous reference is kept before the overwrite so that the event reports old and
		// new.
		IReference<OMAbstractDatabaseTable<?>> old = this.tableReference;
		this.tableReference = tableReference;
		firePropertyChange("DATABASE_QUERY_CODE_VALUE_TABLE_REFERENCE", old, tableReference);
	}

	/**
	 * @return the column whose value a query code value returns; a table is queried for the column
	 *         when its table changes, so every query holds one
	 */
	public IReference<OMAbstractDatabaseColumn> getColumnReference() {
		return columnReference;
	}

	public void setColumnReference(IReference<OMAbstractDatabaseColumn> columnReference) {
		IReference<OMAbstractDatabaseColumn> old = this.columnReference;
		this.columnReference = columnReference;
		firePropertyChange("DATABASE_QUERY_CODE_VALUE_VALUE_COLUMN_REFERENCE", old, columnReference);
	}

	/**
	 * Only conditions are accepted; this is the test that matches the cast in addModelElement.
	 */
	@Override
	public boolean acceptAsChild(OMAbstractModelElement element) {
		return element instanceof OMDatabaseQueryCondition;
	}

	@Override
	public void addModelElement(OMAbstractModelElement element) {
		// The cast comes before setParent, so an element that is not a condition throws
		// ClassCastException and its parent is left as it was.
		conditions.add((OMDatabaseQueryCondition) element);
		element.setParent(this);
	}

	@Override
	public boolean removeModelElement(OMAbstractModelElement element) {
		// Returns whether the element was in the list.
		return conditions.remove(element);
	}

	/**
	 * Extends ArrayList and also implements OMModifiableList, so one object can be returned both
	 * as a Collection of children and as an OMModifiableList of conditions.
	 */
	private static class ConditionList extends ArrayList<OMDatabaseQueryCondition> implements OMModifiableList<OMDatabaseQueryCondition> {
	}
}
