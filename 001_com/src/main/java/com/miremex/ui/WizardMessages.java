package com.miremex.ui;

import com.miremex.util.NLS;

public class WizardMessages extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.wizards_messages"; //$NON-NLS-1$

	public static String wizardTitle;
	public static String locationPageTitle;
	public static String createLocationTitle;
	public static String repositoryTitle;
	public static String selectionPageTitle;
	public static String selectionPageDescription;
	public static String createLocationDescription;
	public static String locationPageDescription;
	public static String locationTitle;
	public static String locationDescription;
	public static String rootsLabel;
	public static String rootLabel;
	public static String checkoutProgress;
	public static String confirmTitle;
	public static String confirmMessage;
	public static String confirmReplaceTitle;
	public static String checkoutFailed;
	public static String checkoutCancelled;
	public static String loginTitle;
	public static String loginMessage;
	public static String repositoryError;
	public static String urlLabel;
	public static String nameLabel;
	public static String descriptionLabel;
	public static String browseLabel;
	public static String browseTitle;
	public static String checkoutTitle;
	public static String locationNameLabel;
	public static String rootsTitle;
	public static String urlTitle;
	public static String passwordLabel;
	public static String usernameLabel;
	public static String saveTitle;
	public static String saveMessage;
	public static String cancelTitle;
	public static String cancelMessage;
	public static String invalidUrlMessage;
	public static String invalidNameMessage;
	public static String duplicateNameMessage;
	public static String noSelectionMessage;
	public static String selectRepositoryMessage;
	public static String noRootsMessage;
	public static String dialogTitle;
	public static String dialogMessage;
	public static String rememberLabel;
	public static String rememberMessage;
	public static String dialogHint;
	public static String imageError;
	public static String connectionError;
	public static String connectionTimeout;
	public static String authFailed;
	public static String networkError;
	public static String folderExists;
	public static String overwritePrompt;
	public static String deleteFailed;
	public static String updateProgress;
	public static String commitMessage;
	public static String commitTitle;
	public static String importTitle;
	public static String importMessage;
	public static String exportTitle;
	public static String exportMessage;
	public static String overwriteTitle;
	public static String closeModelPrompt;
	public static String deleteFolderPrompt;
	public static String unknownError;
	public static String emptyLocation;
	public static String invalidPath;
	public static String pathTitle;
	public static String pathMessage;
	public static String revisionLabel;
	public static String revisionTitle;
	public static String revisionMessage;
	public static String statusTitle;
	public static String statusMessage;
	public static String copyTitle;
	public static String copyMessage;
	public static String moveTitle;
	// the commit actions' labels, as CommitEventHandler reads them
	public static String fm;
	public static String hb;
	public static String aj;
	public static String ej;
	public static String cf;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, WizardMessages.class);
	}
}
