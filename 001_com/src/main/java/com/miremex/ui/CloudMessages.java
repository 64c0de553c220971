package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class CloudMessages extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.cloud_messages"; //$NON-NLS-1$

	public static String LOGIN_IN_PROGRESS;
	public static String CLOUD_EXPIRED;
	public static String CONNECTION_ERROR;
	public static String TIMEOUT;
	public static String INVALID_CREDENTIALS;
	public static String UNEXPECTED_STATUS;
	public static String exportModelUnavailable;
	public static String exportToCloud;
	public static String noExperimentTitle;
	public static String noExperimentToRun;
	public static String noExperimentToDebug;
	public static String openJavaEditorTitle;
	public static String openJavaEditorMessage;
	public static String exportUnavailableText;
	public static String exportToCloudText;

	static {
		NLS.initializeMessages(BUNDLE_NAME, CloudMessages.class);
	}

	private CloudMessages() {
	}
}
