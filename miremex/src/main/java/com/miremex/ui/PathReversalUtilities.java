package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;

/**
 * Reverses the path of a segment-based element (a path, conveyor, road, track ...). Its segments are
 * built from its points alone, so the reversed path is the copy of its points in reverse order.
 */
public final class PathReversalUtilities {

	private PathReversalUtilities() {
	}

	/**
	 * @return a reversed copy; the given list is left as it is
	 */
	public static <T extends OMPoint> GPointList<T> reversePoints(GPointList<T> points) {
		GPointList<T> reversed = points.getCopy();
		reversed.reverse();
		return reversed;
	}
}
