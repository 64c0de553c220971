package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Names of the sections of a library's palette page; each field is filled from the bundle of the
 * same key.
 */
public class PaletteCategories extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.palette_categories"; //$NON-NLS-1$

	public static String BLOCKS;
	public static String DEVELOPER_MODE_BLOCKS;
	public static String MARKUP;
	public static String OTHER_BLOCKS;
	public static String TEMPLATES;

	static {
		NLS.initializeMessages(BUNDLE_NAME, PaletteCategories.class);
	}

	private PaletteCategories() {
	}
}
