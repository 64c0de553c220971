/*
 * Adds double width and height; the int setters widen their argument and forward it to the double
 * setters.
 */
package com.miremex.objectmodel.elements.geometry;

public interface OMDimension2D extends OMDimension {

	double getWidth();

	double getHeight();

	void setHeight(double value);

	void setWidth(double value);

	@Override
	default void setWidth(int value) {
		setWidth((double)value);
	}

	@Override
	default void setHeight(int value) {
		setHeight((double)value);
	}

}
