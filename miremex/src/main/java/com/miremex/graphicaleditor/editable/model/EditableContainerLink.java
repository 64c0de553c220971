/*
 * Wraps a container link model element as a graphical editable and tags it with the INotClonable
 * marker, adding no behavior of its own.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.INotClonable;
import com.miremex.objectmodel.elements.graphical.OMContainerLink;

public class EditableContainerLink extends AbstractGraphicalEditable<OMContainerLink> implements INotClonable {
	
	public EditableContainerLink(OMContainerLink omET) {
		super(omET);
	}
}
