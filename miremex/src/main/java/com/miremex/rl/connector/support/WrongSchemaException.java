package com.miremex.rl.connector.support;

/**
 * Base exception of the schema exceptions.
 */
public class WrongSchemaException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Checked exception: callers must catch or declare it. Subclasses carry only a message.
	 */
	public WrongSchemaException(String message) {
		super(message);
	}
}
