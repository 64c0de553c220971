/*
 * Holds the three parts of a query condition, the column, the operator and the value, each with a
 * setter that fires a property change under its own name. isEmpty looks only at the column and the
 * value.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IStringCodeValue;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;

/**
 * A condition of a database query: the rows whose column compares to the value by the operator.
 */
public class DatabaseQueryCondition extends AbstractModelElement implements OMDatabaseQueryCondition {

	private IReference<OMAbstractDatabaseColumn> columnReference;

	/**
	 * Null until set; nothing here gives it a default.
	 */
	private DatabaseQueryConditionOperator operator;

	private IStringCodeValue value;

	/**
	 * @return {@code true} while no column is chosen or no value is given
	 */
	@Override
	public boolean isEmpty() {
		// The operator is not checked, so a condition with a column and a value but no operator is
		// not empty; whether the value is empty is decided by ModelUtilities.isEmpty.
		return columnReference == null || ModelUtilities.isEmpty(value);
	}

	@Override
	public IReference<OMAbstractDatabaseColumn> getColumnReference() {
		return columnReference;
	}

	@Override
	public void setColumnReference(IReference<OMAbstractDatabaseColumn> columnReference) {
		IReference<OMAbstractDatabaseColumn> old = this.columnReference;
		this.columnReference = columnReference;
		firePropertyChange("Column Reference", old, columnReference);
	}

	@Override
	public DatabaseQueryConditionOperator getOperator() {
		return operator;
	}

	@Override
	public void setOperator(DatabaseQueryConditionOperator operator) {
		DatabaseQueryConditionOperator old = this.operator;
		this.operator = operator;
		firePropertyChange("Operator", old, operator);
	}

	@Override
	public IStringCodeValue getValue() {
		return value;
	}

	@Override
	public void setValue(IStringCodeValue value) {
		IStringCodeValue old = this.value;
		this.value = value;
		// Fires under Value with the old and new value objects.
		firePropertyChange("Value", old, value);
	}
}
