package com.miremex.objectmodel.elements.graphical.action;

/**
 * A block of an action chart that declares a local variable of a type with an initial value.
 */
public class LocalVariable extends AbstractActionElement implements OMLocalVariable {

	private String type = "double";

	private boolean constant;

	public LocalVariable() {
		super();
	}

	public LocalVariable(String name) {
		super(name);
	}

	@Override
	public String getInitialValue() {
		return getBlockCode("Initial Value");
	}

	@Override
	public void setInitialValue(String initialValue) {
		setBlockCode("Initial Value", initialValue);
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		String old = this.type;
		this.type = type;
		firePropertyChange("Type", old, type);
	}

	@Override
	public boolean isConstant() {
		return constant;
	}

	@Override
	public void setConstant(boolean constant) {
		boolean old = this.constant;
		this.constant = constant;
		firePropertyChange("Constant", old, constant);
	}
}
