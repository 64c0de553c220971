package com.miremex.ui;

import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Vector;

/**
 * Points and normals along a conveyor (or other segmented markup) at an offset.
 */
public final class SegmentOffsetPoints {

	private SegmentOffsetPoints() {
	}

	/**
	 * Puts into the point the point at the offset along the element, in its container's
	 * coordinates.
	 */
	public static PrecisionPoint pointAt(ISegmentModel element, PrecisionPoint point, double offset) {
		RoadPointUtilities.fillPointByOffset(element, point, offset);
		return point;
	}

	/** The unit normal of the element at the offset. */
	public static Vector normalAt(ISegmentModel element, double offset) {
		return RoadPointUtilities.getNormalAtOffset(element, offset);
	}
}
