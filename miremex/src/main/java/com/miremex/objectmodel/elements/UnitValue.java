package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.units.IUnitEnum;

import java.util.Objects;

/**
 * An immutable value with its unit, e.g. 10 meters.
 *
 * @param <V> the type of the value
 * @param <U> the type of the unit
 */
public class UnitValue<V, U extends IUnitEnum> implements IUnitValue<V, U> {

	private final V value;

	private final U unit;

	public UnitValue(V value, U unit) {
		this.value = value;
		this.unit = unit;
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
	public UnitValue<V, U> copy(U newUnit) {
		return new UnitValue<>(value, newUnit);
	}

	@Override
	public UnitValue<V, U> copy(V newValue) {
		return new UnitValue<>(newValue, unit);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof UnitValue<?, ?> other && Objects.equals(value, other.value) && Objects.equals(unit, other.unit);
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
