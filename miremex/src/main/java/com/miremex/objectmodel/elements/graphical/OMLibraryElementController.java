/*
 * An embedded-object type that adds a single getter for the element it controls and declares no
 * setter for it.
 */
package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;

public interface OMLibraryElementController extends OMEmbeddedObject
{
	ILibraryControlledElement getControlledElement();
}
