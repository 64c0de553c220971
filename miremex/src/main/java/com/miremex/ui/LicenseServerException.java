package com.miremex.ui;

import com.xj.miremex.application.LData;

/**
 * A licence that the licence server refused, blocked or revoked; it carries the licence data so
 * that a support request can name the key.
 */
public class LicenseServerException extends DongleException2 {

	private static final long serialVersionUID = 1L;

	public LicenseServerException(LData info, String message) {
		super(info, message);
	}
}
