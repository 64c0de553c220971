package com.miremex.util;

/**
 * Base of the message classes: {@link #initializeMessages(String, Class)} fills their static
 * String fields from the named properties bundle, as the platform's NLS does.
 */
public abstract class NLS extends org.eclipse.osgi.util.NLS {
	protected NLS() {
	}
}
