package com.miremex.objectmodel.elements;

public enum AccessTypeEnum {
	publicAccess("public"), privateAccess("private"), protectedAccess("protected"), defaultAccess("default");

	private final String toString;

	/**
	 * Returns the lowercase keyword, e.g. privateAccess prints as "private".
	 */
	@Override
	public String toString() {
		return toString;
	}

	private AccessTypeEnum(String toString) {
		this.toString = toString;
	}

	/**
	 * @return the access written as that keyword ("public", as model files hold it) or named so;
	 *         null for any other text
	 */
	public static AccessTypeEnum parseAccessTypeEnum(String text) {
		for (AccessTypeEnum access : values()) {
			if (access.toString.equals(text) || access.name().equals(text)) {
				return access;
			}
		}
		return null;
	}
}
