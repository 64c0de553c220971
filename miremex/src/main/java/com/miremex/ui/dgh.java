package com.miremex.ui;

/**
 * Type names of model elements shown to the user, as compile-time constants for the Name
 * annotation. The names are hidden (obfuscated holder); an empty name makes the element's class
 * name stand in.
 */
public final class dgh {
	public static final String RACK_STORAGE = "";

	private dgh() {
	}
}
