package com.miremex.ui;

/**
 * The licence could not be read from the dongle.
 */
public class DongleReadException extends DongleException {

	private static final long serialVersionUID = 1L;

	public DongleReadException(String message, Throwable cause) {
		super(message, cause);
	}
}
