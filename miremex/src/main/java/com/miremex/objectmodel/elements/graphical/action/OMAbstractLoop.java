/*
 * The shared shape of the loop steps: a condition code string and a single body action element,
 * which can link onward through its next reference.
 */
package com.miremex.objectmodel.elements.graphical.action;

/**
 * @see OMForLoop
 * @see OMWhileLoop
 * @see OMDoWhileLoop
 */
public interface OMAbstractLoop extends OMAbstractActionElement
{
	public String getConditionCode();

	public void setConditionCode(String conditionCode);

	public OMAbstractActionElement getBodyAction();

	public void setBodyAction(OMAbstractActionElement bodyAction);
}
