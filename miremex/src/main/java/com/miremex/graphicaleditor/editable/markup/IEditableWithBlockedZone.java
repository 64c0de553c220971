/*
 * Gathers what code working with a blocked-zone markup reads from its editable: the model and
 * origin typed as IMarkupWithBlockedZone, the position, rotation, radius and validation.
 * EditableRobot supplies the radius as its arm reach in pixels.
 */
package com.miremex.graphicaleditor.editable.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.material.IMarkupWithBlockedZone;

import java.util.Set;

public interface IEditableWithBlockedZone {

	IMarkupWithBlockedZone getModel();
	
	IMarkupWithBlockedZone getOrigin();
	
	double getX();
	
	double getY();
	
	float getRotation();
	
	double getRadius();
	
	boolean validate(Set<OMAbstractModelElement> affectedElements);	
	
}
