package com.miremex.ui;

import java.util.Date;

/**
 * A licence whose validity ended at the given date.
 */
public class LicenseExpiredException extends LicenseException {

	private static final long serialVersionUID = 1L;

	public LicenseExpiredException(String message, Date notAfter) {
		super(message + " (" + notAfter + ")");
	}
}
