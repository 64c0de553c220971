package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class LicenseMessages extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.license_messages"; //$NON-NLS-1$

	public static String invalidKeyFormat;
	public static String invalidKeyHint;
	public static String errorTitle;
	public static String keyWriteFailed;
	public static String keyBackupFailed;
	public static String keyBackupHint;
	public static String licenseCheckTitle;
	public static String invalidLicense;
	public static String invalidLicenseHint;
	public static String licenseSaveFailed;
	public static String keyRestoreFailed;
	public static String hardwareInfoUnavailable;
	public static String hardwareHashEmpty;
	public static String hardwareHashHint;
	public static String hardwareInfoFailed;
	public static String clipboardFailed;
	public static String licenseSignatureInvalid;
	public static String unsupportedKeyMode;
	public static String Please_Add_a_License_Code;
	public static String unsupportedLicenseType;
	public static String supportExpiredText;

	static {
		NLS.initializeMessages(BUNDLE_NAME, LicenseMessages.class);
	}

	private LicenseMessages() {
	}
}
