package com.miremex.codegen.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * A range of generated source that holds the code of one property of a model element.
 */
public interface ICodePlace
{

	public OMAbstractModelElement getElement();

	public String getPropertyName();

	public int getOffset();

	public int getLength();

}
