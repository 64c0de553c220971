package com.miremex.rl.connector.support;

/**
 * Thrown for fields with multiple number annotations specified.
 */
public class MultipleNumberAnnotationsException extends WrongSchemaException {
	private static final long serialVersionUID = 1L;

	/**
	 * Extends WrongSchemaException, so a handler for the base exception also covers this case.
	 */
	public MultipleNumberAnnotationsException(String message) {
		super(message);
	}
}
