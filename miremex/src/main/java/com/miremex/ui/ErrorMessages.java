package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class ErrorMessages extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.error_messages"; //$NON-NLS-1$

	public static String invalidValue;
	public static String NO_TABLES_SELECTED;
	public static String duplicateName;
	public static String reservedName;
	public static String duplicateNameError;
	public static String errorsCount;
	public static String warningsCount;
	public static String libraryWithSuchPackageOpened;
	public static String invalidNumberFormat;
	public static String noProblemsText;
	public static String errorsCountFormat;
	public static String warningsCountFormat;
	public static String applyTemplateLabel;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ErrorMessages.class);
	}

	private ErrorMessages() {
	}
}
