package com.miremex.objectmodel.elements.graphical.action;

/**
 * A loop block of an action chart: its body, a chain of blocks, runs while its condition holds.
 */
public abstract class AbstractLoop extends AbstractActionElement implements OMAbstractLoop {

	private OMAbstractActionElement bodyAction;

	public AbstractLoop() {
		super();
	}

	public AbstractLoop(String name) {
		super(name);
	}

	@Override
	public String getConditionCode() {
		return getBlockCode("Condition Code");
	}

	@Override
	public void setConditionCode(String conditionCode) {
		setBlockCode("Condition Code", conditionCode);
	}

	@Override
	public AbstractActionElement getBodyAction() {
		return (AbstractActionElement) bodyAction;
	}

	@Override
	public void setBodyAction(OMAbstractActionElement bodyAction) {
		OMAbstractActionElement old = this.bodyAction;
		this.bodyAction = bodyAction;
		firePropertyChange("Body Action", old, bodyAction);
	}
}
