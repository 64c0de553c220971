package com.miremex.ui;

/**
 * A licence that fails a check of the licence manager: wrong edition, missing edition flag,
 * another computer, support period over.
 */
public class LicenseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LicenseException(String message) {
		super(message);
	}

	public LicenseException(Throwable cause) {
		super(cause);
	}
}
