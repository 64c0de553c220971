package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class DropMessages extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.drop_messages"; //$NON-NLS-1$

	public static String ERROR_TITLE;
	public static String ERROR_PREFIX;

	static {
		NLS.initializeMessages(BUNDLE_NAME, DropMessages.class);
	}

	private DropMessages() {
	}
}
