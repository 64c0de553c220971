/*
 * Model element for a conveyor position that holds at most one library controller. The controller
 * is reachable through its getter and as the only entry of the child list. Setting it notifies
 * listeners under "Library Controller". The library descriptor is named by a fixed class-name
 * string, and both generic parameter names are null.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;

import java.util.List;

/**
 * A position at an offset along a conveyor, where items can be stopped or sent to.
 */
public class PositionOnConveyor extends AbstractMaterialMarkup implements OMPositionOnConveyor {

	private OMLibraryElementController libraryController;

	public PositionOnConveyor() {
		super();
	}

	public PositionOnConveyor(String name) {
		super(name);
	}

	@Override
	public OMLibraryElementController getLibraryController() {
		return libraryController;
	}

	@Override
	public void setLibraryController(OMLibraryElementController libraryController) {
		OMLibraryElementController old = this.libraryController;
		this.libraryController = libraryController;
		// The old value is read before the assignment so that listeners receive both the previous
		// and the new controller.
		firePropertyChange("Library Controller", old, libraryController);
	}

	@Override
	public String getFullLibraryClassName() {
		return "com.miremex.libraries.material_handling.PositionOnConveyorDescriptor";
	}

	@Override
	public String getInputGenericParameterName() {
		return null;
	}

	@Override
	public String getOutputGenericParameterName() {
		return null;
	}

	/**
	 * @return the library controller, its only child
	 */
	@Override
	public List<OMAbstractModelElement> getChildren() {
		// List.of rejects null elements, so the null check is required; with no controller the
		// child list is empty, and both lists are unmodifiable.
		return libraryController != null ? List.of(libraryController) : List.of();
	}
}
