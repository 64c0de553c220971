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
}
