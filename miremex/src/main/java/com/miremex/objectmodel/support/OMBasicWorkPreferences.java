package com.miremex.objectmodel.support;

import com.miremex.DependencyInjector;

/**
 * The services that the object model uses from the IDE: the implementations bound in
 * {@link DependencyInjector} by the bundle activator (MireMexCorePlugin).
 */
public final class OMBasicWorkPreferences {
	/** True when the program runs from an Eclipse development workspace; set at bundle start. */
	public static boolean IS_UNDER_ECLIPSE = false;

	private OMBasicWorkPreferences() {
	}

	public static OMPropertySourceFactory getPropertySourceFactory() {
		return DependencyInjector.getFor(OMPropertySourceFactory.class);
	}

	public static IReferenceSupport getReferenceSupport() {
		return DependencyInjector.getFor(IReferenceSupport.class);
	}

	public static IPreferencesSupport getPreferencesSupport() {
		return DependencyInjector.getFor(IPreferencesSupport.class);
	}
}
