package org.eclipse.egit.core;

import org.eclipse.core.runtime.Preferences;

/**
 * Stand-in for EGit's core plug-in (EGit is not served by a registry): holds the core
 * preferences in memory.
 */
@SuppressWarnings("deprecation")
public final class Activator {

	private static final Activator INSTANCE = new Activator();

	private final Preferences preferences = new Preferences();

	private Activator() {
	}

	public static Activator getDefault() {
		return INSTANCE;
	}

	public Preferences getPluginPreferences() {
		return preferences;
	}
}
