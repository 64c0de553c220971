package com.miremex.ui;

/**
 * The status of the installed licence as the program last read it: the edition and feature flags
 * of the licence of the current key mode. After a licence file is replaced or restored, the status
 * is reloaded, so the next question reads the licence again.
 */
public class LicenseState {

	/**
	 * Drops the status read before; it is read again from the licence when next asked.
	 */
	public void reload() {
		LicenseManager.resetModificationCache();
	}
}
