package com.miremex.ui;

/**
 * A field of a new Java class, as entered on the wizard's field table: its type, name, access modifier (empty
 * for package access) and initial value (empty for none).
 */
public class FieldDefinition {
	public String type;
	public String name;
	public String modifier;
	public String value;
}
