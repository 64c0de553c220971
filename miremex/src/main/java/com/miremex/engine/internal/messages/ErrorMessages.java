package com.miremex.engine.internal.messages;

/**
 * Texts of the errors of the online routing services
 */
public final class ErrorMessages {

	private ErrorMessages() {
	}

	public static final String CONNECTION_ERROR = "Cannot connect to the routing server";
}
