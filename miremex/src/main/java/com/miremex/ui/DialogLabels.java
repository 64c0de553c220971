package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class DialogLabels extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.dialog_labels"; //$NON-NLS-1$

	public static String NEW_BLOCK_TITLE;

	static {
		NLS.initializeMessages(BUNDLE_NAME, DialogLabels.class);
	}

	private DialogLabels() {
	}
}
