package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class CommandLabels extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.command_labels"; //$NON-NLS-1$

	public static String CREATE_ATTRACTORS;
	public static String resolveIndicators;

	static {
		NLS.initializeMessages(BUNDLE_NAME, CommandLabels.class);
	}

	private CommandLabels() {
	}
}
