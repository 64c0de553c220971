package com.miremex.ui;

/**
 * A licence file that could not be read with any of the licence keys.
 */
public class LicenseLoadException extends LicenseException {

	private static final long serialVersionUID = 1L;

	public LicenseLoadException(Throwable cause) {
		super(cause);
	}
}
