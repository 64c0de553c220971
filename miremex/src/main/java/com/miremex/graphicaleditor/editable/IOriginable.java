package com.miremex.graphicaleditor.editable;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

/**
 * Indicates that editable element is a part of model which has own origin/source represented by {@link OMAbstractModelElement}.
 * Origin element is object itself. IOriginable interface is intended to create and  
 * set old/new values objects through undo-redo logic.
 * 
 */
public interface IOriginable 
{
	/**
	 * The origin is the element that undo and redo compare against when building old and new
	 * values.
	 */
	public OMAbstractModelElement getOrigin();
	public void setOrigin(OMAbstractModelElement provider);
}
