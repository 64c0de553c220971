package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Messages of the database editor: dialog titles, questions and errors.
 * Its keys are hidden (obfuscated names); its bundle has no line for them, so each field holds
 * the platform's "missing message" text.
 */
public class mi extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.mi"; //$NON-NLS-1$

	public static String aj;
	public static String am;
	public static String bb;
	public static String bi;
	public static String cd;
	public static String cl;
	public static String cn;
	public static String de;
	public static String eb;
	public static String el;
	public static String fg;
	public static String in;
	public static String lj;

	static {
		NLS.initializeMessages(BUNDLE_NAME, mi.class);
	}

	private mi() {
	}
}
