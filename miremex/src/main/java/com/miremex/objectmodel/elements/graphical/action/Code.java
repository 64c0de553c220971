package com.miremex.objectmodel.elements.graphical.action;

/**
 * A block of an action chart that runs a piece of code.
 */
public class Code extends AbstractActionElement implements OMCode {

	public Code() {
		super();
	}

	public Code(String name) {
		super(name);
	}

	@Override
	public String getActionCode() {
		return getBlockCode("Action Code");
	}

	@Override
	public void setActionCode(String actionCode) {
		setBlockCode("Action Code", actionCode);
	}
}
