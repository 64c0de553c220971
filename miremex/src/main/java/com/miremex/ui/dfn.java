package com.miremex.ui;

/**
 * The product edition that the licence in force gives (the name is the program's own obfuscated
 * one). Until a licence is validated, and so always without one, the edition is NONE.
 */
public enum dfn {
	NONE, PRO, EDUCATIONAL;

	private static volatile dfn current = NONE;

	/**
	 * @return the edition of the licence in force
	 */
	public static dfn j() {
		return current;
	}

	/**
	 * @return the edition of that name (as a library policy names it), or null for an unknown name
	 */
	public static dfn j(String name) {
		for (dfn edition : values()) {
			if (edition.name().equalsIgnoreCase(name.trim())) {
				return edition;
			}
		}
		return null;
	}

	/**
	 * Called by LicenseManager once the licence has set the edition code.
	 */
	static void setEdition(int edition) {
		current = edition == 56 ? PRO : edition == 74 || edition == 1232 ? EDUCATIONAL : NONE;
	}
}
