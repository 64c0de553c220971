package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Warnings that the properties of model elements and of the model database show.
 * Its keys are hidden (obfuscated names); its bundle has no line for them, so each field holds
 * the platform's "missing message" text.
 */
public class ni extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.ni"; //$NON-NLS-1$

	public static String aj;
	public static String bd;
	public static String cf;
	public static String dj;
	public static String ej;
	public static String ff;
	public static String fm;
	public static String ih;
	public static String jd;
	public static String md;
	public static String nd;

	static {
		NLS.initializeMessages(BUNDLE_NAME, ni.class);
	}

	private ni() {
	}
}
