package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

import java.util.Objects;

/**
 * Code typed into a property that has a unit, e.g. a rate "5" per hour: immutable, equal to
 * another one of the same code and unit.
 *
 * @param <U> the type of the unit
 */
public class CodeUnitValue<U extends IUnitEnum> implements ICodeUnitValue<CodeValue, U> {

	private final CodeValue value;

	private final U unit;

	public CodeUnitValue(String code, U unit) {
		this(new CodeValue(code), unit);
	}

	public CodeUnitValue(CodeValue value, U unit) {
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
	public CodeValue getValue() {
		return value;
	}

	@Override
	public U getUnit() {
		return unit;
	}

	@Override
	public CodeValue toNotUnitValue() {
		return value;
	}

	@Override
	public CodeUnitValue<U> copy(U newUnit) {
		return new CodeUnitValue<>(value, newUnit);
	}

	@Override
	public CodeUnitValue<U> copy(CodeValue newValue) {
		return new CodeUnitValue<>(newValue, unit);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof CodeUnitValue<?> other && value.equals(other.value) && Objects.equals(unit, other.unit);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, unit);
	}

	@Override
	public String toString() {
		return value + " " + unit;
	}
}
