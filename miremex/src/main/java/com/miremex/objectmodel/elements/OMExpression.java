/*
 * Model element holding one expression as editable text.
 */
package com.miremex.objectmodel.elements;

import com.miremex.codegen.NotEngineClass;

public interface OMExpression extends NotEngineClass, OMAbstractModelElement
{
	public String getExpression();
	public void setExpression(String expression);
}
