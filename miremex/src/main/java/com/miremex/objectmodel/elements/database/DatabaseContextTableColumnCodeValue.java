package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.units.IUnitEnum;

/**
 * A column of the context table whose cell value is bound to a parameter. Its code is the
 * column's name in braces.
 */
public class DatabaseContextTableColumnCodeValue extends AbstractModelElement implements OMDatabaseContextTableColumnCodeValue {

	private IReference<OMAbstractDatabaseColumn> columnReference;

	public DatabaseContextTableColumnCodeValue() {
		super();
	}

	@Override
	public String getCode() {
		return columnReference == null ? "" : "{" + columnReference.getElementName() + "}";
	}

	/**
	 * @return {@code true} while no column is chosen
	 */
	@Override
	public boolean isEmpty() {
		return columnReference == null;
	}

	@Override
	public <U extends IUnitEnum> CodeUnitValue<U> toUnitValue(U unit) {
		return new CodeUnitValue<>(getCode(), unit);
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
}
