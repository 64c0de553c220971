/*
 * Plain data holder pairing a public name with a boolean flag.
 */
package com.miremex.wizards.activation;

public class IndustryItem {
	
	public String name;
	public boolean isEditable;

}
