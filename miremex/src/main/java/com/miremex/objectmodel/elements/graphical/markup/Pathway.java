/*
 * Keeps a pedestrian pathway's polyline as one point list and reports each replacement of that
 * list as a "pointlist changed" property change carrying the old and new list.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.metadata.annotation.Property;

/**
 * A pathway of a pedestrian space: a polyline (points relative to (x, y)) that pedestrians walk along.
 */
public class Pathway extends AbstractLevelLineElement implements OMPathway {

	@Property("pointlist changed")
	private OMPointList<OMPoint2D> pointList = new GPrecisionPointList<>(new double[] { 0, 0, 50, 0 });

	public Pathway() {
		super();
	}

	public Pathway(String name) {
		super(name);
	}

	@Override
	public OMPointList<OMPoint2D> getPointList() {
		return pointList;
	}

	@Override
	public void setPointList(OMPointList<OMPoint2D> pointList) {
		OMPointList<OMPoint2D> old = this.pointList;
		// The given list is stored as is, with no null check, so getPointList returns whatever was
		// last set.
		this.pointList = pointList;
		firePropertyChange("pointlist changed", old, pointList);
	}
}
