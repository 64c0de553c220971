package com.miremex.objectmodel.elements;

/**
 * An argument of a function or of an action chart: its name and Java type, the two fields of a
 * row of the argument table.
 */
public class MethodArgument implements OMMethodArgument {
	private static final int FIELD_COUNT = 2;

	private String name;

	private String type;

	public MethodArgument() {
		this("", "");
	}

	public MethodArgument(String name, String type) {
		this.name = name;
		this.type = type;
	}

	@Override
	public int getFieldCount() {
		return FIELD_COUNT;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}
}
