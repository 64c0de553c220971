package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Message strings of the user interface; each field is filled from the bundle of the same key.
 * Keys with hidden values have no line in the bundle.
 */
public class TableImportMessages extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.table_import_messages"; //$NON-NLS-1$

	public static String dc;
	public static String group;
	public static String noGroup;
	public static String nd;
	public static String dj;
	public static String jd;
	public static String hb;

	static {
		NLS.initializeMessages(BUNDLE_NAME, TableImportMessages.class);
	}

	private TableImportMessages() {
	}
}
