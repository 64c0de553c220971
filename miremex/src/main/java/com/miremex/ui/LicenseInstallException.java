package com.miremex.ui;

/**
 * A validated licence whose data could not be installed.
 */
public class LicenseInstallException extends LicenseException {

	private static final long serialVersionUID = 1L;

	public LicenseInstallException(Throwable cause) {
		super(cause);
	}
}
