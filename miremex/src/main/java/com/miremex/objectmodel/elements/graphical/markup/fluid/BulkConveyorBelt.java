/*
 * Models a conveyor belt as a 3D point list plus a width, a stands level and two display flags.
 * Each setter stores its value and fires a property change named after the field's @Property
 * string. getSegments turns the current point list into road segments through SegmentModelImpl, so
 * the segments follow whatever list was set last.
 */
package com.miremex.objectmodel.elements.graphical.markup.fluid;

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
 * A bulk conveyor belt: a polyline in space (points relative to (x, y, z)) that carries bulk material.
 */
public class BulkConveyorBelt extends AbstractFluidMarkup implements OMBulkConveyorBelt, ISegmentModel {

	/**
	 * Seeded with the same eighteen values that Wall and Pipe use, which contain only 0 and 50.
	 * The field is raw-typed, unlike Pipe's OMPointList<OMPoint3D>, so setPointList compiles for
	 * any point list.
	 */
	@Property("pointlist changed")
	private OMPointList pointList = new GPointList3D(new double[] {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0, 50, 0, 0, 50, 0, 0 });

	/**
	 * A plain double starting at 0. The setter applies no range, so zero or negative levels are
	 * kept and announced.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.STANDS_LEVEL)
	@Property("Stands Level")
	private double standsLevel;

	/**
	 * Starts at 0. Any value, including zero or negative, is stored and fired as a "Width" change.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private double width;

	/**
	 * Both display flags start false and are only stored and announced here.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Stands Level")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.CONROL_POINTS)
	@Property("Conrol Points")
	private boolean controlPoints;

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Conrol Points")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.DRAW_STANDS)
	@Property("Draw Stands")
	private boolean drawStands;

	public BulkConveyorBelt() {
		super();
	}

	public BulkConveyorBelt(String name) {
		super(name);
	}

	@Override
	public OMPointList getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(OMPointList pointList) {
		// The list is stored as given, with no null or size check; Wall.setPointList, by contrast,
		// rejects fewer than two points. getSegments then works on whatever was set.
		OMPointList old = this.pointList;
		this.pointList = pointList;
		firePropertyChange("pointlist changed", old, pointList);
	}

	@Override
	public double getStandsLevel() {
		return standsLevel;
	}

	@Override
	public void setStandsLevel(double standsLevel) {
		// The old value is taken first so the "Stands Level" event carries both values.
		double old = this.standsLevel;
		this.standsLevel = standsLevel;
		firePropertyChange("Stands Level", old, standsLevel);
	}

	@Override
	public double getWidth() {
		return width;
	}

	@Override
	public void setWidth(double width) {
		double old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	@Override
	public boolean isControlPoints() {
		return controlPoints;
	}

	@Override
	public void setControlPoints(boolean controlPoints) {
		boolean old = this.controlPoints;
		this.controlPoints = controlPoints;
		firePropertyChange("Conrol Points", old, controlPoints);
	}

	@Override
	public boolean isDrawStands() {
		return drawStands;
	}

	@Override
	public void setDrawStands(boolean drawStands) {
		boolean old = this.drawStands;
		this.drawStands = drawStands;
		firePropertyChange("Draw Stands", old, drawStands);
	}

	@Override
	public List<RoadSegment> getSegments() {
		// The current list is passed on each call, so a list swapped in by setPointList is used by
		// the next call.
		return SegmentModelImpl.segmentsOf(pointList);
	}
}
