package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class ViewStrings extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.view_strings"; //$NON-NLS-1$

	public static String PALETTE_VIEW_TITLE;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ViewStrings.class);
	}

	private ViewStrings() {
	}
}
