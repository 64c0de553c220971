package com.miremex.ui;

import com.xj.miremex.application.LData;

/**
 * A licence that was blocked or revoked; it carries the licence data so that a support request
 * can name the key.
 */
public class DongleException2 extends DongleException {

	private static final long serialVersionUID = 1L;

	private final transient LData info;

	public DongleException2(LData info, String message) {
		super(message);
		this.info = info;
	}

	public LData getInfo() {
		return info;
	}
}
