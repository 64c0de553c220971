/*
 * Models a pipe as a diameter plus a typed 3D point list. Each setter fires a property change
 * named after the field's @Property string. getSegments hands the current list to
 * SegmentModelImpl, the same way BulkConveyorBelt does.
 */
package com.miremex.objectmodel.elements.graphical.markup.fluid;

import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.SegmentModelImpl;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.ui.RoadSegment;

import java.util.List;

/**
 * A pipe: a polyline in space (points relative to (x, y, z)) of a diameter that fluid flows through.
 */
public class Pipe extends AbstractFluidMarkup implements OMPipe, ISegmentModel {

	/**
	 * Starts at 0. The setter stores any value, including zero or negative, and announces it as
	 * "Diameter".
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.DIAMETER)
	@Property("Diameter")
	private double diameter;

	/**
	 * Seeded with the same eighteen values as Wall and BulkConveyorBelt, and typed to OMPoint3D.
	 */
	@Property("pointlist changed")
	private OMPointList<OMPoint3D> pointList = new GPointList3D(new double[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 50, 0, 0, 50, 0, 0 });

	public Pipe() {
		super();
	}

	public Pipe(String name) {
		super(name);
	}

	@Override
	public double getDiameter() {
		return diameter;
	}

	@Override
	public void setDiameter(double diameter) {
		double old = this.diameter;
		this.diameter = diameter;
		firePropertyChange("Diameter", old, diameter);
	}

	@Override
	public OMPointList<OMPoint3D> getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(OMPointList<OMPoint3D> pointList) {
		// Stored as given, without the two-point minimum that Wall enforces, and announced with
		// the previous list.
		OMPointList<OMPoint3D> old = this.pointList;
		this.pointList = pointList;
		firePropertyChange("pointlist changed", old, pointList);
	}

	@Override
	public List<RoadSegment> getSegments() {
		// Segments come from the list current at call time.
		return SegmentModelImpl.segmentsOf(pointList);
	}
}
