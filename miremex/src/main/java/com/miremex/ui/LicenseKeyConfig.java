package com.miremex.ui;

import com.miremex.preferences.MireMexPreferences;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * A class that holds current license key configuration.
 *
 * It reads the configuration from the preference store, gives access to it
 * and saves it back to the preference store.
 */
public class LicenseKeyConfig {
	/**
	 * Modes are stored as ints under "MireMex.KT". setKeyMode accepts only these five values.
	 */
	public static final int KEY_MODE_NONE = 0;
	public static final int KEY_MODE_LOCAL = 1;
	public static final int KEY_MODE_NETWORK = 2;
	public static final int KEY_MODE_NETWORK_ALT = 3;
	public static final int KEY_MODE_LOCAL_ALT = 4;

	public static final File NO_FILE = null;
	private static File keyFile = null;
	private static int keyMode = KEY_MODE_NONE;

	private LicenseKeyConfig() {
		// Purely static class, no instances allowed
	}

	public static File getKeyFile() {
		// The key file is returned only in the two local modes; any other mode throws, even when a
		// file is set.
		if (keyMode == KEY_MODE_LOCAL || keyMode == KEY_MODE_LOCAL_ALT)
			return keyFile;
		else
			throw new IllegalStateException(new StringDecoder(new long[]{
			    8652300176895494596L, 7237562842472392269L, -925971130531723434L,
			    -7142446171270212355L}).toString()); //$NON-NLS-1$
	}

	public static void setKeyFile(File keyFile) {
		LicenseKeyConfig.keyFile = keyFile;
	}

	public static void setKeyMode(int keyMode) {
		if (!(keyMode == KEY_MODE_LOCAL || keyMode == KEY_MODE_NETWORK || keyMode == KEY_MODE_NETWORK_ALT || keyMode == KEY_MODE_LOCAL_ALT || keyMode == KEY_MODE_NONE))
			throw new IllegalArgumentException(new StringDecoder(new long[]{8505980680249070875L,
			    -8907375618938527511L, -6389484029821290168L}).toString()); //$NON-NLS-1$
		LicenseKeyConfig.keyMode = keyMode;
		// The network modes and NONE clear the key file; the local modes keep whatever file was
		// set before.
		if (keyMode == KEY_MODE_NETWORK || keyMode == KEY_MODE_NONE || keyMode == KEY_MODE_NETWORK_ALT)
			keyFile = NO_FILE;

	}

	public static int getKeyMode() {
		return keyMode;
	}

	/**
	 * Load all values from the preference store.
	 */
	public static final void loadPreferences() {
		keyMode = KEY_MODE_NONE;
		keyFile = null;

		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		IPreferenceStore oldKeyStore = store;
		IPreferenceStore oldKeyFileStore = store;
		// IPreferenceStore.getInt returns 0 for a missing key, so an absent mode reads as
		// KEY_MODE_NONE and triggers the search of older stores.
		keyMode = store.getInt("MireMex.KT"); //$NON-NLS-1$

		if (keyMode == KEY_MODE_NONE) { // check preference stores of older versions
			oldKeyStore = null;
			oldKeyFileStore = null;
			// Each entry pairs a settings file path with a key store path. The first pair, in
			// iteration order, where both files load wins; the mode read from it may still be
			// NONE.
			Map<String, String> oldSettingPaths = MireMexPreferences
			    .getOldPreferenceStorePaths(LicenseManager.getProductName());
			for (String pathKey : oldSettingPaths.keySet()) {
				PreferenceStore oldStore = new PreferenceStore(pathKey);
				PreferenceStore localKeyStore = new PreferenceStore(
				    oldSettingPaths.get(pathKey));
				try {
					oldStore.load();
					localKeyStore.load();

					keyMode = oldStore.getInt("MireMex.KT"); //$NON-NLS-1$
					oldKeyStore = localKeyStore;
					oldKeyFileStore = oldStore;
					// An IOException on either load skips that pair.
					break;
				} catch (IOException ignored) {

				}
			}
		}

		switch (keyMode) {
		case KEY_MODE_NONE: {
			// Re-reads the current store. Only KEY_MODE_LOCAL loads a key file here, not
			// KEY_MODE_LOCAL_ALT.
			loadKeyFileSettings();
			break;
		}
		case KEY_MODE_LOCAL:
		case KEY_MODE_LOCAL_ALT: {
			// When the current store already had a mode, oldKeyStore is that same store, so these
			// copies rewrite its own values. Server settings are copied only when present.
			if (oldKeyStore.contains("LicenseServer")) //$NON-NLS-1$
				store.setValue("LicenseServer", oldKeyStore.getString("LicenseServer")); //$NON-NLS-1$ //$NON-NLS-2$
			if (oldKeyStore.contains("LicenseServerPort")) //$NON-NLS-1$
				store.setValue("LicenseServerPort", oldKeyStore.getString("LicenseServerPort")); //$NON-NLS-1$ //$NON-NLS-2$

			// The path comes from the settings store of the pair, not from the key store.
			String keyFilePathString = oldKeyFileStore.getString("MireMex.KF"); //$NON-NLS-1$
			keyFile = new File(keyFilePathString);
			break;
		}
		case KEY_MODE_NETWORK:
		case KEY_MODE_NETWORK_ALT: {
			if (oldKeyStore.contains("LicenseServer")) //$NON-NLS-1$
				store.setValue("LicenseServer", oldKeyStore.getString("LicenseServer")); //$NON-NLS-1$ //$NON-NLS-2$

			if (oldKeyStore.contains("LicenseServerPort")) //$NON-NLS-1$
				store.setValue("LicenseServerPort", oldKeyStore.getString("LicenseServerPort")); //$NON-NLS-1$ //$NON-NLS-2$

			break;
		}
		// Any other stored mode value throws.
		default:
			throw new IllegalArgumentException(new StringDecoder(new long[]{
			    -4355407024035422821L, -3557845514048847507L, 3876178745746864333L,
			    -4130966873101369564L, 7502250991555108848L, 6724103047449182401L,
			    5898151486760205035L}).toString()); //$NON-NLS-1$
		}
	}

	private static final void loadKeyFileSettings() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		keyMode = store.getInt("MireMex.KT"); //$NON-NLS-1$

		if (keyMode == KEY_MODE_LOCAL) {
			String keyFilePathString = store.getString("MireMex.KF"); //$NON-NLS-1$
			keyFile = new File(keyFilePathString);
		}
	}

	/**
	 * Save current settings to the preference store.
	 */
	public static final void savePreferences() {
		IPreferenceStore store = MireMexPreferences.getPreferenceStore();
		store.setValue("MireMex.KT", keyMode); //$NON-NLS-1$
		// The path is written only when a file is set; in the network modes it is written blank.
		if (keyFile != null) {
			store.setValue(
			    "MireMex.KF", //$NON-NLS-1$
			    (keyMode == KEY_MODE_LOCAL || keyMode == KEY_MODE_LOCAL_ALT) ? keyFile
			        .getPath() : ""); //$NON-NLS-1$
		}

		// "MireMex.SUT" is reset to its default for every mode except KEY_MODE_LOCAL_ALT.
		if (keyMode != KEY_MODE_LOCAL_ALT) {
			store.setToDefault("MireMex.SUT"); //$NON-NLS-1$
		}
	}
}
