package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Texts of the graphical editor's operations and tools: operation names, status lines and
 * coordinate formats. Its keys are hidden (obfuscated names); its bundle has no line for them, so
 * each field holds the platform's "missing message" text.
 */
public class hf extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.hf"; //$NON-NLS-1$

	public static String cn;
	public static String dj;
	public static String ii;
	public static String kb;
	public static String mn;
	public static String ni;
	public static String nm;

	static {
		NLS.initializeMessages(BUNDLE_NAME, hf.class);
	}

	private hf() {
	}
}
