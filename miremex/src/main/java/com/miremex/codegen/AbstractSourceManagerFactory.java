package com.miremex.codegen;

/**
 * The base of the source manager factories: holds the licence mode that every source manager the
 * factory creates is given.
 */
public abstract class AbstractSourceManagerFactory {

	protected final long licenseMode;

	protected AbstractSourceManagerFactory(long licenseMode) {
		this.licenseMode = licenseMode;
	}
}
