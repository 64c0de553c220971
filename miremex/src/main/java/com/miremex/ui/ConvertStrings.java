package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class ConvertStrings extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.convert_strings"; //$NON-NLS-1$

	public static String CONVERT_CAD_TO_MARKUP;
	public static String CONVERT_TO_FUNCTION;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ConvertStrings.class);
	}

	private ConvertStrings() {
	}
}
