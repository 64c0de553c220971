package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class ActionLabels extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.action_labels"; //$NON-NLS-1$

	public static String demoLinkText;
	public static String helpLinkText;
	public static String toolTipHeader;
	public static String toolTipText;
	public static String exportToForio;
	public static String exportToRtm;
	public static String CREATE_FLOWCHART_BLOCK;
	public static String SEARCH_PLACEHOLDER;
	public static String PROPOSALS_HINT;
	public static String PROPOSALS_HINT_FORMAT;
	public static String SHORTCUT_TOOLTIP_FORMAT;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ActionLabels.class);
	}

	private ActionLabels() {
	}
}
