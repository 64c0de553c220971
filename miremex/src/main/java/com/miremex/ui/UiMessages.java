/*
 * Holds the user interface's message strings as public static fields that NLS.initializeMessages
 * fills in the static initializer. Callers read the fields directly, for example
 * UiMessages.changeScaleTitle, and never create an instance.
 */
package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class UiMessages extends NLS {
	/**
	 * Base name of the resource bundle passed to NLS.initializeMessages below; renaming the bundle
	 * file means changing this constant to match.
	 */
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.ui_messages"; //$NON-NLS-1$

	public static String changeScaleMessageFormat;
	public static String changeScaleTitle;
	public static String autoScaleObject3DTitle;
	public static String autoScaleObject3DMessage;
	public static String editionNotSupportedMessage;
	public static String licenseCheckFailedMessage;
	public static String unknownLicenseMode;
	public static String featureNotAvailable;
	public static String upToDateTitle;
	public static String upToDateMessage;
	public static String overwriteTitle;
	public static String overwriteMessage;
	public static String cvsTitle;
	public static String needsUpdateMessage;
	public static String chartFromTemplateDialogTitle;
	public static String chartTemplatesGroupTitle;
	public static String chartTypeLabel;
	public static String chartMetricsLabel;
	public static String includeColumnHeader;
	public static String valueColumnHeader;
	public static String chartPreviewGroupTitle;
	public static String createChartFromTemplateText;
	public static String templateInfoTitle;
	public static String templateNoChangesMessage;
	public static String mhj;
	public static String gf;
	public static String kek;
	public static String cek;
	public static String kkd;
	public static String cm;
	public static String aj;
	public static String cb;
	public static String lbc;

	static {
		// Runs once, when the class is first initialized, so the fields are set before any outside
		// code can read them.
		NLS.initializeMessages(BUNDLE_NAME, UiMessages.class);
	}

	/**
	 * Private constructor: the class is only a holder of static fields.
	 */
	private UiMessages() {
	}
}
