/*
 * Creates an attractor through ElementCreator in the command's container and places it at the
 * requested location; the base class then adds it to the parent.
 */
package com.miremex.graphicaleditor.commands.create;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAttractor;
import com.miremex.ui.ElementCreator;

public class CreateAttractorCommand
	extends AbstractCreateCommand
{
		
	public CreateAttractorCommand(OMAbstractContainerElement editorModel, IContainer parent, OMPoint2D where) {
		super(editorModel, parent, where);
	}
	
	@Override
	protected OMAbstractModelElement createElement(){
		OMAttractor st = ElementCreator.create(OMAttractor.class, getContainer());
		OMAbstractGraphicalElement pa = (OMAbstractGraphicalElement )parent;
		// The location's precise coordinates are copied as given, with no offset taken from the
		// parent.
		st.setX(location.preciseX());
		st.setY(location.preciseY());
		return st;
	}

}
