package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class GraphicalEditorStrings extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.graphical_editor_strings"; //$NON-NLS-1$

	public static String commandPrefix;

	static {
		NLS.initializeMessages(BUNDLE_NAME, GraphicalEditorStrings.class);
	}

	private GraphicalEditorStrings() {
	}
}
