package com.miremex.preferences;

import com.miremex.util.Logger;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * The IDE's preference store. Inside the running platform it is the store of
 * {@link MireMexPreferencesPlugin}; where that bundle is not started (plain Java, headless tools)
 * the values live in one {@link PreferenceStore} in memory.
 */
public final class MireMexPreferences {
	private static PreferenceStore detachedStore;

	private MireMexPreferences() {
	}

	public static IPreferenceStore getPreferenceStore() {
		MireMexPreferencesPlugin plugin = MireMexPreferencesPlugin.getDefault();
		if (plugin != null)
			return plugin.getPreferenceStore();
		synchronized (MireMexPreferences.class) {
			if (detachedStore == null)
				detachedStore = new PreferenceStore();
			return detachedStore;
		}
	}

	/**
	 * Writes the changed values to the platform's preference file. The store in memory has no file
	 * to write.
	 */
	public static void save() {
		MireMexPreferencesPlugin plugin = MireMexPreferencesPlugin.getDefault();
		if (plugin == null)
			return;
		IPreferenceStore store = plugin.getPreferenceStore();
		if (store instanceof IPersistentPreferenceStore && store.needsSaving()) {
			try {
				((IPersistentPreferenceStore) store).save();
			} catch (IOException e) {
				Logger.log(e, "Cannot save the preferences");
			}
		}
	}

	/**
	 * The preference files of earlier versions of the product, each paired with the key store file
	 * beside it, for reading settings that this version does not hold yet. Where earlier versions
	 * kept them is not known to this build, so no earlier store is found.
	 *
	 * @return settings file path mapped to key store file path; empty
	 */
	public static Map<String, String> getOldPreferenceStorePaths(String productName) {
		return new LinkedHashMap<>();
	}
}
