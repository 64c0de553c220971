package com.miremex.objectmodel.elements;

import java.util.Objects;

/**
 * One point of a table function: the argument and the value the function takes there.
 */
public class TableFunctionValue implements OMTableFunctionValue {

	private Double argument;

	private Double value;

	/** a point to copy into ({@link com.miremex.util.CopiableSupport}) */
	private TableFunctionValue() {
		this(null, null);
	}

	public TableFunctionValue(Double argument, Double value) {
		this.argument = argument;
		this.value = value;
	}

	@Override
	public Double getArgument() {
		return argument;
	}

	@Override
	public void setArgument(Double argument) {
		this.argument = argument;
	}

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public void setValue(Double value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TableFunctionValue && Objects.equals(argument, ((TableFunctionValue) obj).argument)
				&& Objects.equals(value, ((TableFunctionValue) obj).value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(argument, value);
	}
}
