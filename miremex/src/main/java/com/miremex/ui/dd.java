package com.miremex.ui;

import com.miremex.util.NLS;

/**
 * Labels of the model editor: model time units, attractor placement kinds and property statuses.
 * Its keys are hidden (obfuscated names); its bundle has no line for them, so each field holds
 * the platform's "missing message" text.
 */
public class dd extends NLS {
	private static final String BUNDLE_NAME = "com.miremex.internal.ui.resources.dd"; //$NON-NLS-1$

	public static String ade;
	public static String bae;
	public static String bid;
	public static String djg;
	public static String fif;
	public static String ifb;
	public static String ihc;
	public static String ind;
	public static String jnl;
	public static String kdf;
	public static String kek;
	public static String nka;
	public static String nme;
	public static String nnj;

	static {
		NLS.initializeMessages(BUNDLE_NAME, dd.class);
	}

	private dd() {
	}
}
