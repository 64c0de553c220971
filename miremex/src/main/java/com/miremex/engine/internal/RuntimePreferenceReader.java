package com.miremex.engine.internal;

/**
 * Reads the runtime preferences of a model run: the Java system property of the key, or the
 * default value
 */
public final class RuntimePreferenceReader {

	private RuntimePreferenceReader() {
	}

	public static String getPreference(String key, String defaultValue) {
		return SystemPropertyReader.getProperty(key, defaultValue);
	}
}
