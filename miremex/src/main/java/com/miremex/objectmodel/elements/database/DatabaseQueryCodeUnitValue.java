/*
 * Pairs a database query code value with a unit; the copy methods return a new pair with one part
 * replaced and the other shared.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractCodeUnitValue;
import com.miremex.objectmodel.elements.units.IUnitEnum;

/**
 * A database query code value measured in a unit.
 */
public class DatabaseQueryCodeUnitValue<U extends IUnitEnum> extends AbstractCodeUnitValue<DatabaseQueryCodeValue, U> {

	public DatabaseQueryCodeUnitValue(DatabaseQueryCodeValue value, U unit) {
		super(value, unit);
	}

	@Override
	public DatabaseQueryCodeUnitValue<U> copy(U newUnit) {
		// The query object is shared between the two pairs.
		return new DatabaseQueryCodeUnitValue<>(value, newUnit);
	}

	@Override
	public DatabaseQueryCodeUnitValue<U> copy(DatabaseQueryCodeValue newValue) {
		return new DatabaseQueryCodeUnitValue<>(newValue, unit);
	}
}
