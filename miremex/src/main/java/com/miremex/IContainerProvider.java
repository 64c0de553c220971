/*
 * Lets an implementer hand out an object-model container element on request.
 */
package com.miremex;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;

public interface IContainerProvider {
	
	public OMAbstractContainerElement getContainerElement();
	
}
