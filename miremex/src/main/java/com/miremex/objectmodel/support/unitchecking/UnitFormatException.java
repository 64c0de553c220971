package com.miremex.objectmodel.support.unitchecking;

/**
 * Thrown when a unit is not written in the form the unit parser reads.
 */
public class UnitFormatException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public UnitFormatException(String message) {
		super(message);
	}
}
