package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Set;

/**
 *
 * Standard interface to represent element in graphical editor as {@link AbstractGraphicalEditable} element.
 * 
 */
public interface IEditable 
{
	/**
	 * Implementations may cast the argument to their own model type.
	 */
	public void setModel(OMAbstractModelElement model);
	public OMAbstractModelElement getModel();
	/**
	 * Set of model properties which needs to be refreshed in editor shape on model change 
	 */
	public Set<String> getAffectedProperties();
}
