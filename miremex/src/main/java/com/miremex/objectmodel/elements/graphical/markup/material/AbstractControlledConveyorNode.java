/*
 * Adds a library controller and a radius to a conveyor node; the controller is the node's only
 * child and the radius defaults to 1. Each setter stores the value, then fires a change event
 * named after the property. The generic parameter names are always null.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.List;

/**
 * A conveyor node whose library block controls the items that pass through it.
 */
public abstract class AbstractControlledConveyorNode extends AbstractConveyorNode implements OMAbstractControlledConveyorNode {

	private OMLibraryElementController libraryController;

	/**
	 * Starts at 1; the setter accepts any double, with no check for zero or negative values.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.RADIUS)
	@Property("Radius")
	private double radius = 1;

	public AbstractControlledConveyorNode() {
		super();
	}

	public AbstractControlledConveyorNode(String name) {
		super(name);
	}

	@Override
	public OMLibraryElementController getLibraryController() {
		return libraryController;
	}

	@Override
	public void setLibraryController(OMLibraryElementController libraryController) {
		// The old value is captured before the field is overwritten so that the event can carry
		// both the old and the new controller.
		OMLibraryElementController old = this.libraryController;
		this.libraryController = libraryController;
		firePropertyChange("Library Controller", old, libraryController);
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
		// An immutable list, empty with no controller and otherwise holding just the controller,
		// so callers cannot add children through it.
		return libraryController != null ? List.of(libraryController) : List.of();
	}

	/**
	 * @return the size of the node, relative to the half width of the conveyors it joins
	 */
	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		double old = this.radius;
		this.radius = radius;
		firePropertyChange("Radius", old, radius);
	}
}
