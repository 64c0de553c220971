/*
 * Stand-in for OpenMap's com.bbn.openmap.Environment (OpenMap is not served by a registry): the
 * library's global settings, empty until init() is called.
 */
package com.bbn.openmap;

import java.util.Properties;

public final class Environment {

	private static Properties properties;

	private Environment() {
	}

	/** The settings, or null before init(). */
	public static synchronized Properties getProperties() {
		return properties;
	}

	/** Starts the settings from the system properties. */
	public static synchronized void init() {
		properties = new Properties();
		properties.putAll(System.getProperties());
	}
}
