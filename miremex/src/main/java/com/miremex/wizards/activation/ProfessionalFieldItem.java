/*
 * Final plain data holder pairing a public name with a boolean flag.
 */
package com.miremex.wizards.activation;

public final class ProfessionalFieldItem {
	public String name;
	public boolean jobTyped;
}
