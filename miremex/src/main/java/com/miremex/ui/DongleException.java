package com.miremex.ui;

/**
 * A licence key or dongle that cannot be used.
 */
public class DongleException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DongleException(String message) {
		super(message);
	}

	public DongleException(String message, Throwable cause) {
		super(message, cause);
	}
}
