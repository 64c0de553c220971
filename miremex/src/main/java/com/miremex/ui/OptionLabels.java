package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class OptionLabels extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.option_labels"; //$NON-NLS-1$

	public static String lf;
	public static String inputsListTitle;
	public static String outputsTitle;
	public static String runConfigurationEditorName;
	public static String RUN_CONFIGURATION;
	public static String expressionText;
	public static String shapeFileText;
	public static String genericParameterText;

	static {
		NLS.initializeMessages(BUNDLE_NAME, OptionLabels.class);
	}

	private OptionLabels() {
	}
}
