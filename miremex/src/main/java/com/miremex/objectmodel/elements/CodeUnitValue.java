package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

/**
 * Code typed into a property that has a unit, e.g. a rate "5" per hour: immutable, equal to
 * another one of the same code and unit.
 *
 * @param <U> the type of the unit
 */
public class CodeUnitValue<U extends IUnitEnum> extends AbstractCodeUnitValue<CodeValue, U> {

	public CodeUnitValue(String code, U unit) {
		this(new CodeValue(code), unit);
	}

	public CodeUnitValue(CodeValue value, U unit) {
		super(value, unit);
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
	public String toString() {
		return value + " " + unit;
	}
}
