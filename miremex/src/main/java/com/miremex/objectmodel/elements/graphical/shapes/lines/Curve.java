/*
 * Adds one flag to the inherited polyline: whether control points are shown. It is stored as a
 * boolean, and its setter fires a change under "Conrol Points".
 */
package com.miremex.objectmodel.elements.graphical.shapes.lines;

import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;


/**
 * A curve drawn smoothly through the points of a polyline; its control points may be shown for
 * editing.
 */
public class Curve extends Polyline implements OMCurve {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Polyline closed")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CONTROL_POINTS)
	@Property("Conrol Points")
	private boolean controlPoints;

	public Curve() {
		super();
	}

	public Curve(String name) {
		super(name);
	}

	@Override
	public boolean isControlPoints() {
		return controlPoints;
	}

	@Override
	public void setControlPoints(boolean value) {
		boolean old = controlPoints;
		controlPoints = value;
		firePropertyChange("Conrol Points", old, value);
	}
}
