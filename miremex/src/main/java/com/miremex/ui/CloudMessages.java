/*
 * Holds the cloud actions' user texts in public static fields. The static block passes the bundle
 * name and this class to NLS.initializeMessages when the class is first loaded, and other code
 * then reads the fields directly, such as CloudMessages.TIMEOUT.
 */
package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Texts of the cloud actions and dialogs, filled from cloud_messages.properties.
 */
public class CloudMessages extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.cloud_messages"; //$NON-NLS-1$

	public static String CLOUD_EXPIRED;
	public static String CONNECTION_ERROR;
	public static String INVALID_CREDENTIALS;
	public static String LOGIN_IN_PROGRESS;
	public static String TIMEOUT;
	public static String UNEXPECTED_STATUS;
	public static String exportModelUnavailable;
	public static String exportToCloud;
	public static String exportToCloudText;
	public static String exportUnavailableText;
	public static String noExperimentTitle;
	public static String noExperimentToDebug;
	public static String noExperimentToRun;
	public static String openJavaEditorMessage;
	public static String openJavaEditorTitle;

	static {
		// The fields are declared above this block, so any initializer they had would run first
		// and this call would still set their final values.
		NLS.initializeMessages(BUNDLE_NAME, CloudMessages.class);
	}
}
