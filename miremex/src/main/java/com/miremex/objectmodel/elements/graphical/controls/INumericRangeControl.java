package com.miremex.objectmodel.elements.graphical.controls;

/**
 * A control showing a value between a minimum and a maximum, both given by code.
 */
public interface INumericRangeControl {
	String getMinValue();

	String getMaxValue();
}
