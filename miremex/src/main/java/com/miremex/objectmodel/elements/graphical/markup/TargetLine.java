/*
 * Keeps a target line's polyline as a point list seeded with (0,0) and (50,0). Each replacement of
 * the list fires a "pointlist changed" event that carries both the previous and the new list.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A target line: a polyline (points relative to (x, y)) where pedestrians appear or that they walk to.
 */
public class TargetLine extends AbstractLevelLineElement implements OMTargetLine {

	@Property("pointlist changed")
	private OMPointList<OMPoint2D> pointList = new GPrecisionPointList<>(new double[] { 0, 0, 50, 0 });

	public TargetLine() {
		super();
	}

	public TargetLine(String name) {
		super(name);
	}

	@Override
	public OMPointList<OMPoint2D> getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(OMPointList<OMPoint2D> pointList) {
		// The old list is read before the swap so the event can carry it. A null or any-sized list
		// is stored as given.
		OMPointList<OMPoint2D> old = this.pointList;
		this.pointList = pointList;
		firePropertyChange("pointlist changed", old, pointList);
	}
}
