package com.miremex.objectmodel.support.unitchecking;

/**
 * Thrown when the units of an expression don't agree, e.g. meters added to seconds.
 */
public class UnitValidationException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public UnitValidationException(String message) {
		super(message);
	}
}
