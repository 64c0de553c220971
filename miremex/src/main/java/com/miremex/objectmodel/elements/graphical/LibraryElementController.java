package com.miremex.objectmodel.elements.graphical;

import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;

/**
 * An embedded object that controls library markup (a conveyor network, a road network ...).
 */
public class LibraryElementController extends EmbeddedObject implements OMLibraryElementController {


	public LibraryElementController() {
		super();
	}

	@Override
	public ILibraryControlledElement getControlledElement() {
		return getParent() instanceof ILibraryControlledElement element ? element : null;
	}
}
