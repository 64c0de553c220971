/*
 * Declares selecting either a single graphical element or a collection of model elements, each
 * call taking a center flag.
 */
package com.miremex.views;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;

import java.util.Collection;

public interface IElementSelectable {

	void setSelectionToElement(OMAbstractGraphicalElement selectedObject, boolean center);
	
	void setSelectionToElements(Collection<? extends OMAbstractModelElement> selectedObject, boolean center);
}
