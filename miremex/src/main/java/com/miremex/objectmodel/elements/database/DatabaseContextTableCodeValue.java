package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.units.IUnitEnum;


/**
 * A database table, with the conditions that select its rows, whose columns the parameters of
 * SQL queries are bound to. Its code is the table's name.
 */
public class DatabaseContextTableCodeValue extends DatabaseTableQuery implements OMDatabaseContextTableCodeValue {

	public DatabaseContextTableCodeValue() {
		super();
	}

	@Override
	public String getCode() {
		return getTableReference() == null ? "" : getTableReference().getElementName();
	}

	/**
	 * @return {@code true} while no table is chosen
	 */
	@Override
	public boolean isEmpty() {
		return getTableReference() == null;
	}

	@Override
	public <U extends IUnitEnum> CodeUnitValue<U> toUnitValue(U unit) {
		return new CodeUnitValue<>(getCode(), unit);
	}

}
