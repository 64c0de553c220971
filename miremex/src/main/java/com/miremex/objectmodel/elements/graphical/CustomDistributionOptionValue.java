/*
 * Pairs one option with its frequency as a plain mutable holder. Neither setter fires change
 * events, and the no-argument constructor leaves both fields null.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.options.OMOption;

/**
 * An option of a custom distribution over an options list, with its frequency.
 */
public class CustomDistributionOptionValue implements OMCustomDistributionOptionValue {

	private OMOption option;

	private Double value;

	public CustomDistributionOptionValue() {
		super();
	}

	/**
	 * The primitive value is boxed into the Double field, so this constructor never stores a null
	 * frequency.
	 */
	public CustomDistributionOptionValue(OMOption option, double value) {
		super();
		this.option = option;
		this.value = value;
	}

	@Override
	public OMOption getOption() {
		return option;
	}

	@Override
	public void setOption(OMOption option) {
		this.option = option;
	}

	@Override
	public Double getValue() {
		return value;
	}

	@Override
	public void setValue(Double value) {
		this.value = value;
	}
}
