package com.miremex.objectmodel.elements.graphical.action;

/**
 * A block of an action chart that returns from the function, with the value its code computes.
 */
public class Return extends AbstractActionElement implements OMReturn {

	public Return() {
		super();
	}

	public Return(String name) {
		super(name);
	}

	@Override
	public String getReturnCode() {
		return getBlockCode("Return Code");
	}

	@Override
	public void setReturnCode(String code) {
		setBlockCode("Return Code", code);
	}
}
