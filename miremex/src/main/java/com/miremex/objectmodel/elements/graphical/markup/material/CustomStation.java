/*
 * Describes a closed polygon node of a conveyor network, with a replaceable point list and an
 * optional library controller. Each setter fires a change named after its property. getChildren
 * returns the controller alone, or an empty list when none is set.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.util.List;

/**
 * A custom station of a conveyor network: a closed polygon (points relative to (x, y)) where
 * conveyors end; its library block processes the items that pass through it.
 */
public class CustomStation extends AbstractConveyorNode implements OMCustomStation {

	private OMLibraryElementController libraryController;

	@Property("pointlist changed")
	private OMPointList<OMPoint2D> pointList = new GPrecisionPointList<>(new double[] { 0, 0, 50, 0, 50, 50, 0, 50 });

	public CustomStation() {
		super();
	}

	public CustomStation(String name) {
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
		firePropertyChange("Library Controller", old, libraryController);
	}

	@Override
	public OMPointList<OMPoint2D> getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(OMPointList<OMPoint2D> pointList) {
		OMPointList<OMPoint2D> old = this.pointList;
		this.pointList = pointList;
		// Fires under pointlist changed, the string in the field's @Property annotation.
		firePropertyChange("pointlist changed", old, pointList);
	}

	@Override
	public String getFullLibraryClassName() {
		return "com.miremex.libraries.material_handling.ConveyorCustomStationDescriptor";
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
		// List.of rejects null, so a station without a controller returns an empty list.
		return libraryController != null ? List.of(libraryController) : List.of();
	}

	@Override
	public boolean isClosed() {
		// Returns true whatever the point list holds, including fewer than three points.
		return true;
	}
}
