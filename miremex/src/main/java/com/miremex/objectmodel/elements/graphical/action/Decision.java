package com.miremex.objectmodel.elements.graphical.action;

import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A block of an action chart that goes on with its true or its false branch as its condition
 * says; both branches join again at the decision's next block.
 */
public class Decision extends AbstractActionElement implements OMDecision {

	@Property("Appearance of Decision Elements")
	private int appearance;

	private OMAbstractActionElement trueAction;

	private OMAbstractActionElement falseAction;

	public Decision() {
		super();
	}

	public Decision(String name) {
		super(name);
	}

	@Override
	public int getAppearance() {
		return appearance;
	}

	@Override
	public void setAppearance(int appearance) {
		int old = this.appearance;
		this.appearance = appearance;
		firePropertyChange("Appearance of Decision Elements", old, appearance);
	}

	@Override
	public String getConditionCode() {
		return getBlockCode("Condition Code");
	}

	@Override
	public void setConditionCode(String conditionCode) {
		setBlockCode("Condition Code", conditionCode);
	}

	/**
	 * @return the first element of the true branch; every action element of a chart is an
	 *         {@link AbstractActionElement}
	 */
	@Override
	public AbstractActionElement getTrueAction() {
		return (AbstractActionElement) trueAction;
	}

	@Override
	public void setTrueAction(OMAbstractActionElement trueAction) {
		OMAbstractActionElement old = this.trueAction;
		this.trueAction = trueAction;
		firePropertyChange("True Action", old, trueAction);
	}

	/**
	 * @return the first element of the false branch; every action element of a chart is an
	 *         {@link AbstractActionElement}
	 */
	@Override
	public AbstractActionElement getFalseAction() {
		return (AbstractActionElement) falseAction;
	}

	@Override
	public void setFalseAction(OMAbstractActionElement falseAction) {
		OMAbstractActionElement old = this.falseAction;
		this.falseAction = falseAction;
		firePropertyChange("False Action", old, falseAction);
	}
}
