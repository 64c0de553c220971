/*
 * Pairs a context table column code value with a unit; each copy method returns a new pair that
 * keeps one part and swaps the other, leaving this pair as it was.
 */
package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.AbstractCodeUnitValue;
import com.miremex.objectmodel.elements.units.IUnitEnum;

/**
 * A code value read from a column of the context table, measured in a unit.
 */
public class DatabaseContextTableColumnCodeUnitValue<U extends IUnitEnum> extends AbstractCodeUnitValue<DatabaseContextTableColumnCodeValue, U> {

	public DatabaseContextTableColumnCodeUnitValue(DatabaseContextTableColumnCodeValue value, U unit) {
		super(value, unit);
	}

	@Override
	public DatabaseContextTableColumnCodeUnitValue<U> copy(U newUnit) {
		// The value object is shared with the new pair, not copied.
		return new DatabaseContextTableColumnCodeUnitValue<>(value, newUnit);
	}

	@Override
	public DatabaseContextTableColumnCodeUnitValue<U> copy(DatabaseContextTableColumnCodeValue newValue) {
		return new DatabaseContextTableColumnCodeUnitValue<>(newValue, unit);
	}
}
