package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Messages of the table import and of the place search: the table conflict choices and the
 * search error title.
 * Its keys are hidden (obfuscated names); its bundle has no line for them, so each field holds
 * the platform's "missing message" text.
 */
public class me extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.me"; //$NON-NLS-1$

	public static String fd;
	public static String hdg;
	public static String kce;

	static {
		NLS.initializeMessages(BUNDLE_NAME, me.class);
	}

	private me() {
	}
}
