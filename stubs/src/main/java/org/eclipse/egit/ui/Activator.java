package org.eclipse.egit.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Stand-in for EGit's UI plug-in (EGit is not served by a registry): holds the UI preferences in
 * memory.
 */
public final class Activator {

	private static final Activator INSTANCE = new Activator();

	private final IPreferenceStore preferenceStore = new PreferenceStore();

	private Activator() {
	}

	public static Activator getDefault() {
		return INSTANCE;
	}

	public IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}
}
