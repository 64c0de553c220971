package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class GErrorMessages extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.g_error_messages"; //$NON-NLS-1$

	public static String libraryLimitMessage;
	public static String licenseErrorMessage;
	public static String exitLabel;
	public static String retryLabel;
	public static String activateLabel;

	static {
		NLS.initializeMessages(BUNDLE_NAME, GErrorMessages.class);
	}

	private GErrorMessages() {
	}
}
