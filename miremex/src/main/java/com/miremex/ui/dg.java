package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Default names of the elements that the editing commands create.
 * Its keys are hidden (obfuscated names); its bundle has no line for them, so each field holds
 * the platform's "missing message" text.
 */
public class dg extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.dg"; //$NON-NLS-1$

	public static String cg;
	public static String fg;
	public static String j;
	public static String k;
	public static String kf;
	public static String l;
	public static String lj;

	static {
		NLS.initializeMessages(BUNDLE_NAME, dg.class);
	}

	private dg() {
	}
}
