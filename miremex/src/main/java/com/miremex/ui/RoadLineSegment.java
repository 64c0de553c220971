package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.OMPoint2D;

/**
 * A straight segment. Its ends can be copied into a given point, as the editor's drawing does.
 */
public abstract class RoadLineSegment extends RoadSegment implements StraightSegment {

	public void startPoint(OMPoint2D out) {
		out.setX(getStartPoint().preciseX());
		out.setY(getStartPoint().preciseY());
	}

	public void endPoint(OMPoint2D out) {
		out.setX(getEndPoint().preciseX());
		out.setY(getEndPoint().preciseY());
	}
}
