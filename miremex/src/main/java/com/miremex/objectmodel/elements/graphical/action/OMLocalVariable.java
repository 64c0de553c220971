/*
 * A step that declares a local variable, with its type name and initial value held as strings, and
 * a flag that marks it constant.
 */
package com.miremex.objectmodel.elements.graphical.action;

public interface OMLocalVariable extends OMAbstractActionElement
{
	public String getInitialValue();

	public void setInitialValue(String initialValue);

	public String getType();

	public void setType(String type);

	public boolean isConstant();

	public void setConstant(boolean constant);
}
