package com.miremex.objectmodel.support;

/**
 * Reads the IDE preferences for the object model, which has no preference store of its own.
 */
public interface IPreferencesSupport {
	boolean getBoolean(PreferencesKey key);
}
