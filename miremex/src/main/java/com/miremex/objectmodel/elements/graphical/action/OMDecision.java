/*
 * A branching step: a condition code string with a true action and a false action, each an action
 * element. The appearance value is a plain int that this interface does not constrain.
 */
package com.miremex.objectmodel.elements.graphical.action;

public interface OMDecision extends OMAbstractActionElement
{
	public int getAppearance();

	public void setAppearance(int appearance);

	public String getConditionCode();

	public void setConditionCode(String conditionCode);

	public OMAbstractActionElement getFalseAction();

	public void setFalseAction(OMAbstractActionElement falseAction);

	public OMAbstractActionElement getTrueAction();

	public void setTrueAction(OMAbstractActionElement trueAction);
}
