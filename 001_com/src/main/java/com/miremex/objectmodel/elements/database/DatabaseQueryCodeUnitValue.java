package com.miremex.objectmodel.elements.database;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.units.IUnitEnum;

import java.util.Objects;

/**
 * A database query code value measured in a unit.
 */
public class DatabaseQueryCodeUnitValue<U extends IUnitEnum> implements ICodeUnitValue<DatabaseQueryCodeValue, U> {

	private final DatabaseQueryCodeValue value;

	private final U unit;

	public DatabaseQueryCodeUnitValue(DatabaseQueryCodeValue value, U unit) {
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
	public DatabaseQueryCodeValue getValue() {
		return value;
	}

	@Override
	public U getUnit() {
		return unit;
	}

	@Override
	public DatabaseQueryCodeValue toNotUnitValue() {
		return value;
	}

	@Override
	public DatabaseQueryCodeUnitValue<U> copy(U newUnit) {
		return new DatabaseQueryCodeUnitValue<>(value, newUnit);
	}

	@Override
	public DatabaseQueryCodeUnitValue<U> copy(DatabaseQueryCodeValue newValue) {
		return new DatabaseQueryCodeUnitValue<>(newValue, unit);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DatabaseQueryCodeUnitValue<?> other && value.equals(other.value) && Objects.equals(unit, other.unit);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, unit);
	}
}
