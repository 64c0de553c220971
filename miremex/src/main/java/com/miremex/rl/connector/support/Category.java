/*
 * Names three node kinds, and toString gives each one's label instead of its constant name.
 */
package com.miremex.rl.connector.support;

/**
 * Category of node.
 */
public enum Category {
	Number("Number"),
	Array("Array"),
	/**
	 * Prints as "Struct", so only here toString differs from name().
	 */
	Structure("Struct");

	private String label;

	Category(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
