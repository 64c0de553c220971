package com.miremex.preferences;

import com.miremex.objectmodel.support.IPreferencesSupport;
import com.miremex.objectmodel.support.PreferencesKey;

/**
 * Reads the object model's preferences from the IDE's preference store.
 */
public class OMRelatedPreferencesProvider implements IPreferencesSupport {
	@Override
	public boolean getBoolean(PreferencesKey key) {
		return MireMexPreferences.getPreferenceStore().getBoolean(key.getKey());
	}
}
