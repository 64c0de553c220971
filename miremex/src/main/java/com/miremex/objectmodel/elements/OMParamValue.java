/*
 * Pairs a parameter with the code value assigned to it, exposing read-only children and a field
 * count; both the parameter and the value can be replaced.
 */
package com.miremex.objectmodel.elements;

import com.miremex.codegen.NotEngineClass;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.util.IAMEWithoutId;

import java.util.Collection;

public interface OMParamValue extends NotEngineClass, IReadContainer, OMAbstractModelElement, IAMEWithoutId
{
    @Override
    public Collection<? extends OMAbstractModelElement> getChildren();

	public int getFieldCount();
	
	public OMParameter getParameter();
	public void setParameter(OMParameter param);

    public ICodeValue getValue();
    public void setValue(ICodeValue value);
}
