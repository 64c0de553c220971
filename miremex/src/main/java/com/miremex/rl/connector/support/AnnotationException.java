package com.miremex.rl.connector.support;

/**
 * Thrown for a wrong use of annotations.
 */
public class AnnotationException extends WrongSchemaException {
	private static final long serialVersionUID = 1L;

	/**
	 * Subclass of WrongSchemaException, so catching the base exception also catches this.
	 */
	public AnnotationException(String message) {
		super(message);
	}
}
