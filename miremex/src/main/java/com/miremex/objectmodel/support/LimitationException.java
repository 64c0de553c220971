package com.miremex.objectmodel.support;

/**
 * Thrown where the edition's limits or a library's restrictions refuse an operation (creating, pasting or
 * importing elements, exporting a model); the message tells the user which limit was reached.
 */
public class LimitationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LimitationException(String message) {
		super(message);
	}
}
