package com.miremex.ui;

/**
 * Names that new elements start from before they are made unique.
 */
public final class NamingConstants {

	public static final String DEFAULT_ACTIVE_OBJECT_NAME = "MyAgent"; //$NON-NLS-1$

	public static final String CONNECTOR_NAME = "connector"; //$NON-NLS-1$

	private NamingConstants() {
	}
}
