/*
 * Contract for an action shown with a name, tooltip and image that runs on an array of temporary
 * elements and checks whether a selection suits it.
 */
package com.miremex.objectmodel.support.temporaryelements;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Actions over temporary elements.
 *
 */
public interface TemporaryModelElementAction<T extends OMAbstractModelElement, E extends TemporaryModelElement<T>> {
	
	String getName();
	
	String getTooltip();
	
	ImageDescriptor getImageDescriptor();
	
	void run(E[] elements);
	
	boolean isValidSelection(E[] selection);
}
