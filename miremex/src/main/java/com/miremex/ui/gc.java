package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Labels of the model editing commands, shown in the undo and redo menu items.
 * Its keys are hidden (obfuscated names); its bundle has no line for them, so each field holds
 * the platform's "missing message" text.
 */
public class gc extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.gc"; //$NON-NLS-1$

	public static String en;
	public static String fe;
	public static String jc;
	public static String llc;
	public static String mj;

	static {
		NLS.initializeMessages(BUNDLE_NAME, gc.class);
	}

	private gc() {
	}
}
