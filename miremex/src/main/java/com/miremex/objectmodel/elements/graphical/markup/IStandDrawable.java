package com.miremex.objectmodel.elements.graphical.markup;

/**
 * A conveyor-like element that may be drawn on stands.
 */
public interface IStandDrawable {
	boolean isDrawStands();

	void setDrawStands(boolean value);

	double getStandsLevel();

	void setStandsLevel(double value);
}
