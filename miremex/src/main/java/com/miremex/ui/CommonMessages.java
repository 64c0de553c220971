package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class CommonMessages extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.common_messages"; //$NON-NLS-1$

	public static String passwordLabel;
	public static String jobNamePrefix;

	static {
		NLS.initializeMessages(BUNDLE_NAME, CommonMessages.class);
	}

	private CommonMessages() {
	}
}
