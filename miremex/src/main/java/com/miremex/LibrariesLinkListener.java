package com.miremex;

/**
 * Hears {@link LibrariesLinkMediator#requestForPropertiesUpdate()}: the views that show library
 * properties read them again.
 */
public interface LibrariesLinkListener {
	void updateProperties();
}
