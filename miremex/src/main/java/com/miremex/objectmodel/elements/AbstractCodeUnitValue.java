package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

import java.util.Objects;

/**
 * A code value with a unit, immutable: what the plain, database query and context table column
 * code values with units share. Equal to another of the same class, code value and unit.
 *
 * @param <V> the type of the code value without the unit
 * @param <U> the type of the unit
 */
public abstract class AbstractCodeUnitValue<V extends ICodeNotUnitValue, U extends IUnitEnum> implements ICodeUnitValue<V, U> {

	protected final V value;

	protected final U unit;

	protected AbstractCodeUnitValue(V value, U unit) {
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
	public V getValue() {
		return value;
	}

	@Override
	public U getUnit() {
		return unit;
	}

	@Override
	public V toNotUnitValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && value.equals(((AbstractCodeUnitValue<?, ?>) obj).value)
				&& Objects.equals(unit, ((AbstractCodeUnitValue<?, ?>) obj).unit);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, unit);
	}
}
