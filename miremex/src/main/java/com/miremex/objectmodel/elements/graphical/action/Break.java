package com.miremex.objectmodel.elements.graphical.action;

/**
 * A block of an action chart that leaves the loop it lies in, or goes on with the loop's next turn
 * when it is a continue.
 */
public class Break extends AbstractActionElement implements OMBreak {

	private boolean isContinue;

	public Break() {
		super();
	}

	public Break(String name) {
		super(name);
	}

	@Override
	public boolean isContinue() {
		return isContinue;
	}

	@Override
	public void setContinue(boolean _continue) {
		boolean old = isContinue;
		isContinue = _continue;
		firePropertyChange("Continue", old, _continue);
	}
}
