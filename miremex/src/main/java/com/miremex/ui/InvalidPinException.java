package com.miremex.ui;

import java.io.IOException;

/**
 * The dongle refused the PIN it was given.
 */
public class InvalidPinException extends IOException {

	private static final long serialVersionUID = 1L;

	public InvalidPinException() {
		super("Invalid pin");
	}
}
