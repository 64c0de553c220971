package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.units.IUnitEnum;

import java.util.Objects;

/**
 * A code value read from a column of the context table, measured in a unit.
 */
public class DatabaseContextTableColumnCodeUnitValue<U extends IUnitEnum> implements ICodeUnitValue<DatabaseContextTableColumnCodeValue, U> {

	private final DatabaseContextTableColumnCodeValue value;

	private final U unit;

	public DatabaseContextTableColumnCodeUnitValue(DatabaseContextTableColumnCodeValue value, U unit) {
		this.value = value;
		this.unit = unit;
	}

	@Override
	public String getCode() {
		return value.getCode();
	}

	@Override
	public boolean isEmpty() {
		return value.isEmpty();
	}

	@Override
	public DatabaseContextTableColumnCodeValue getValue() {
		return value;
	}

	@Override
	public U getUnit() {
		return unit;
	}

	@Override
	public DatabaseContextTableColumnCodeValue toNotUnitValue() {
		return value;
	}

	@Override
	public DatabaseContextTableColumnCodeUnitValue<U> copy(U newUnit) {
		return new DatabaseContextTableColumnCodeUnitValue<>(value, newUnit);
	}

	@Override
	public DatabaseContextTableColumnCodeUnitValue<U> copy(DatabaseContextTableColumnCodeValue newValue) {
		return new DatabaseContextTableColumnCodeUnitValue<>(newValue, unit);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DatabaseContextTableColumnCodeUnitValue<?> other && value.equals(other.value) && Objects.equals(unit, other.unit);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, unit);
	}
}
