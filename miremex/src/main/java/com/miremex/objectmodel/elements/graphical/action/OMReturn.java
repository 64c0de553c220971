/*
 * A step whose return code string gives the value to return.
 */
package com.miremex.objectmodel.elements.graphical.action;

public interface OMReturn extends OMAbstractActionElement
{
	public String getReturnCode();

	public void setReturnCode(String code);
}
