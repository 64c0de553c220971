package com.miremex.engine;

import java.io.Serializable;

/**
 * Units of one kind of quantity (time, length, speed ...); U is the enumeration of the units.
 */
public interface IUnits<U extends IUnits<U>> extends Serializable {

	/**
	 * @return the full name of the units
	 */
	String getName();

	/**
	 * @return how many target units one of these units is
	 */
	double modifier(U units);

	/**
	 * Converts a value given in these units to the target units
	 */
	double convertTo(double value, U units);
}
