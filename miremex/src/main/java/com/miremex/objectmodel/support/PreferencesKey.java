package com.miremex.objectmodel.support;

/**
 * The IDE preferences that the object model reads, each with its key in the preference store.
 */
public enum PreferencesKey {
	LIBRARY_DEVELOPER_MODE("LibraryDeveloperMode");

	private final String key;

	PreferencesKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
