package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class UiLabels extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.ui_labels"; //$NON-NLS-1$

	public static String LATITUDE;
	public static String LONGITUDE;

	static {
		NLS.initializeMessages(BUNDLE_NAME, UiLabels.class);
	}

	private UiLabels() {
	}
}
