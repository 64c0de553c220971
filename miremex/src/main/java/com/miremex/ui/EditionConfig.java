package com.miremex.ui;

/**
 * The edition the program runs as, set once at start from the licensed edition (or by a headless tool), and read
 * where the edition changes what is saved or offered.
 */
public enum EditionConfig {
	NOT_SET,
	PROFESSIONAL,
	UNIVERSITY,
	PERSONAL,
	/** Editions the code completion tells apart; nothing applies them in this program. */
	BASIC,
	DATABASE;

	/**
	 * The edition the headless tools (exporters, generators) run as.
	 */
	public static final EditionConfig DEFAULT = PROFESSIONAL;

	private static volatile EditionConfig current = NOT_SET;

	public static void apply(EditionConfig config) {
		current = config;
	}

	public static EditionConfig current() {
		return current;
	}
}
