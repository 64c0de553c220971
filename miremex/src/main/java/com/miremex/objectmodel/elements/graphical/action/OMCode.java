/*
 * A step that holds a block of action code as a single string.
 */
package com.miremex.objectmodel.elements.graphical.action;

public interface OMCode extends OMAbstractActionElement
{
	public String getActionCode();

	public void setActionCode(String actionCode);
}
