/*
 * Marks a conveyor node that a library controller drives and that names its input generic
 * parameter. The controller setter is deprecated, so calls to it draw compiler warnings.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;

public interface OMAbstractControlledConveyorNode extends ILibraryControlledElement, OMAbstractConveyorNode {

	String getInputGenericParameterName();

	OMLibraryElementController getLibraryController();

	@Deprecated
	void setLibraryController(OMLibraryElementController libraryController);

}
