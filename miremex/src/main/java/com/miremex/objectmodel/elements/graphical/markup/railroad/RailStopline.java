/*
 * A stop line on a rail track, holding an offset, a line color and an optional library controller
 * that serves as its only child. The color code is kept through getCode/setCode under a key rather
 * than in a field. Each setter fires a property change carrying the old and new values.
 */
package com.miremex.objectmodel.elements.graphical.markup.railroad;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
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
 * A stop line across a rail track at an offset from its start, where trains stop.
 */
public class RailStopline extends AbstractMarkup implements OMRailStopline {

	/**
	 * This is the sole source of getChildren; while it is null, the stop line has no children.
	 */
	private OMLibraryElementController libraryController;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.LINE_COLOR)
	@Property("Line Color")
	private Integer lineColor;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.OFFSET)
	@Property("Offset")
	private double offset;

	public RailStopline() {
		super();
	}

	public RailStopline(String name) {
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
	public String getLineColorCode() {
		// Read from the inherited code store under "Line Color Code"; no field here backs it, and
		// setLineColorCode writes under the same key.
		return getCode("Line Color Code");
	}

	@Override
	public void setLineColorCode(String lineColorCode) {
		setCode("Line Color Code", lineColorCode);
	}

	@Override
	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	@Override
	public double getOffset() {
		return offset;
	}

	@Override
	public void setOffset(double offset) {
		double old = this.offset;
		this.offset = offset;
		// Both doubles are boxed for the event, with the old value read before the field is
		// overwritten.
		firePropertyChange("Offset", old, offset);
	}

	@Override
	public String getFullLibraryClassName() {
		// Returns null, as do both generic parameter name getters below.
		return null;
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
		// List.of yields an immutable list of size one or zero, so callers cannot add children
		// through it.
		return libraryController != null ? List.of(libraryController) : List.of();
	}
}
