package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

/**
 * Lengths and vertex moves of segmented markup.
 */
public final class SegmentMarkupUtilities {

	private SegmentMarkupUtilities() {
	}

	/** The length of the element along its segments. */
	public static double getLength(ISegmentModel model) {
		return RoadSegmentUtilities.getLength(model);
	}

	/** Moves the vertex at the index to the point, its control points with it. */
	public static void setSegmentPoint(int index, OMPoint point, GPointList<?> points) {
		RoadSegmentUtilities.setSegmentPoint(index, point, points);
	}
}
