package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.util.OMModifiableList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A database table, with the conditions that select its rows, whose columns the parameters of
 * SQL queries are bound to. Its code is the table's name.
 */
public class DatabaseContextTableCodeValue extends AbstractModelElement implements OMDatabaseContextTableCodeValue {

	private final ConditionList conditions = new ConditionList();

	private IReference<OMAbstractDatabaseTable<?>> tableReference;

	public DatabaseContextTableCodeValue() {
		super();
	}

	@Override
	public String getCode() {
		return tableReference == null ? "" : tableReference.getElementName();
	}

	/**
	 * @return {@code true} while no table is chosen
	 */
	@Override
	public boolean isEmpty() {
		return tableReference == null;
	}

	@Override
	public <U extends IUnitEnum> CodeUnitValue<U> toUnitValue(U unit) {
		return new CodeUnitValue<>(getCode(), unit);
	}

	/**
	 * @return the conditions of the table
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
