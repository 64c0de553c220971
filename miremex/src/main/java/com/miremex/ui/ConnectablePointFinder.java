package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

/**
 * Where a connection (a link, a connector) ends on an element.
 */
public class ConnectablePointFinder {

	private ConnectablePointFinder() {
	}

	/**
	 * Moves the point, in the coordinates of the connection's container, to where a connection ends
	 * on the element: the nearest point of a segment model's centre line, else the element's
	 * position.
	 */
	public static void findConnectablePoint(OMAbstractGraphicalElement element, GPoint absPoint) {
		if (element instanceof ISegmentModel) {
			ISegmentModel segments = (ISegmentModel) element;
			GPrecisionPoint nearest = new GPrecisionPoint();
			RoadSegmentUtilities.computePointAt(segments, nearest, RoadSegmentUtilities.getOffsetOfPoint(segments, absPoint));
			absPoint.setLocation(nearest.preciseX(), nearest.preciseY());
		} else {
			absPoint.setLocation(element.getX(), element.getY());
		}
	}
}
