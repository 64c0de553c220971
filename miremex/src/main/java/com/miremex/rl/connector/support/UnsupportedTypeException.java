package com.miremex.rl.connector.support;

/**
 * Thrown for a type that is not supported.
 */
public class UnsupportedTypeException extends WrongSchemaException {
	private static final long serialVersionUID = 1L;

	/**
	 * Extends WrongSchemaException, so a handler for the base exception also covers this case.
	 */
	public UnsupportedTypeException(String message) {
		super(message);
	}
}
