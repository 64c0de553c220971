/*
 * Holds message texts of the user interface in public static String fields, which the static
 * initializer fills once from the bundle named by BUNDLE_NAME. Callers read the fields directly;
 * the class declares no methods of its own and is never instantiated.
 */
package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class Messages extends NLS {
	/**
	 * This is the base name handed to initializeMessages, so changing it makes every field read
	 * from a different resource.
	 */
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.messages"; //$NON-NLS-1$

	/**
	 * These fields must stay non-final: a static final field without an initializer has to be
	 * assigned directly in the static block, and nothing there assigns one by name.
	 */
	public static String READ_3D_IO_ERROR;
	public static String READ_3D_ERROR;
	public static String UNSUPPORTED_TEXTURES_TITLE;
	public static String UNSUPPORTED_TEXTURES_MESSAGE;
	public static String MISSING_FILES_TITLE;
	public static String MISSING_FILES_MESSAGE;
	public static String loginPrompt;
	public static String registerLink;
	public static String userNameLabel;
	public static String rememberMe;
	public static String logIn;
	public static String browserLoginHint;
	public static String signOut;
	public static String selectModelHint;
	public static String cloudModelLabel;
	public static String previewLabel;
	public static String publishOnCloud;
	public static String publishHint;
	public static String shareModel;
	public static String newModelName;
	public static String invalidModelName;
	public static String modelNameExists;
	public static String signedInAs;
	public static String wrongCredentials;
	public static String loginFailed;
	public static String cloudExpired;
	public static String unsupportedApiVersion;
	public static String connectionError;
	public static String newModelItem;
	public static String existingModelHint;
	public static String logInInBrowser;
	public static String olderApiWarning;
	public static String javaUpdateWarning;
	public static String incompatibleJavaVersion;
	public static String authorizationError;
	/**
	 * The names mix upper case, camel case and the Class_key form, and each is taken exactly as
	 * spelled, so LoginDialog_Title and loginPrompt are separate keys in their own styles.
	 */
	public static String LoginDialog_Title;
	public static String LoginDialog_ShellText;
	public static String LoginDialog_UsernameLabel;
	public static String LoginDialog_PasswordLabel;
	public static String LoginDialog_ForgotPassword;
	public static String LoginDialog_Register;
	public static String LoginDialog_PasswordRequired;
	public static String wizardTitle;
	public static String selectionPageTitle;
	public static String pinCodePageTitle;
	public static String registrationPageTitle;
	public static String aboutPageTitle;
	public static String keyPageTitle;
	public static String keyPageDescription;
	public static String hardwarePageTitle;
	public static String finishPageTitle;
	public static String releasingLicense;
	public static String unknownHost;
	public static String malformedResponse;
	public static String connectionTimeout;
	public static String connectionFailed;
	public static String noRouteToHost;
	public static String sslHandshakeFailed;
	public static String ioError;
	public static String internalError;
	public static String licenseReleasedTitle;
	public static String licenseReleasedMessage;
	public static String invalidPinCode;
	public static String tooManyAttempts;
	public static String sendRequestFailed;
	public static String sendRequestManually;
	public static String activationEndpoint;
	public static String dongleOpenFailed;
	public static String dongleLibraryMissing;
	public static String dongleReadFailed;
	public static String KeyboardPage_Title;
	public static String KeyboardPage_CommandColumn;
	public static String KeyboardPage_KeySequenceColumn;
	public static String KeyboardPage_CodeCompletion;
	public static String doNotUseTable;
	public static String useExistingTable;
	public static String importTable;
	public static String VariableSelectDialog_Title;
	public static String VariableSelectDialog_Message;
	public static String routeFromHere;
	public static String routeToHere;
	public static String createRoute;
	public static String routeNotFoundError;
	public static String CopyAsImageAction_text;
	public static String GET_PARAMETERS_TEXT;
	public static String EXTRACTED_PARAMETERS_HEADER;
	public static String disableMenu;
	public static String ElementNotAllowed;
	public static String SmallIconsView;
	public static String LargeIconsView;
	public static String ListView;
	public static String ERROR_TITLE;
	public static String COPY_RESOURCES_FAILED;
	public static String invalidPropertyType;
	public static String incompatibleVersion;
	public static String invalidConnection;
	public static String elementNotFound;
	public static String alpVersionErrorFormat;
	public static String MULTIPLE_FREE_SPACE_GROUNDS;
	public static String HIDDEN_LEVEL_FORMAT;
	public static String codePropertyMovedToDescription;

	static {
		// Reading any field first initializes the class, so this block has run before that read
		// returns a value.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class only holds static fields and no instance exists.
	 */
	private Messages() {
	}
}
