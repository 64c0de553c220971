package com.miremex.engine.internal;

/**
 * Reads the settings that a run of a model takes from the Java system properties
 * (<code>-Dname=value</code>).
 */
public final class SystemPropertyReader {

	private SystemPropertyReader() {
	}

	/**
	 * @return the value of the property, or defaultValue when it is not set or cannot be read
	 */
	public static String getProperty(String name, String defaultValue) {
		try {
			return System.getProperty(name, defaultValue);
		} catch (SecurityException e) {
			return defaultValue;
		}
	}

	public static String get(String name, String defaultValue) {
		return getProperty(name, defaultValue);
	}
}
