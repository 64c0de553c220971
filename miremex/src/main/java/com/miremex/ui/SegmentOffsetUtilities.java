package com.miremex.ui;

import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;

/**
 * Pulls an end of a connection back along its first or last segment, e.g. so that it meets the
 * outline of the node it is connected to.
 */
public class SegmentOffsetUtilities {

	private SegmentOffsetUtilities() {
	}

	/**
	 * Queues into {@code commands} the change that moves the end's vertex, with its control points,
	 * the distance toward the vertex next to it (at most to that vertex). Nothing is queued for a
	 * zero distance or a connection with fewer than two vertices.
	 */
	public static void offsetEnd(ISegmentModel model, double distance, ConnectionGeometry.ConnectionEnd end, IHasExtraCommand commands) {
		GPointList<?> points = (GPointList<?>) ((IPolylineModel<?>) model).getPointList().getCopy();
		if (distance == 0 || end == null || points.size() < 6) {
			return;
		}
		int index = end.findPointIndex(points);
		int next = index + end.getPointOffset();
		double dx = points.getPreciseX(next) - points.getPreciseX(index);
		double dy = points.getPreciseY(next) - points.getPreciseY(index);
		double length = Math.hypot(dx, dy);
		if (length == 0) {
			return;
		}
		double step = Math.min(distance, length) / length;
		RoadSegmentUtilities.moveSegmentPoint(index,
				new GPrecisionPoint(points.getPreciseX(index) + dx * step, points.getPreciseY(index) + dy * step), points, true);
		OMAbstractModelElement element = (OMAbstractModelElement) model;
		commands.addExtraCommand(new PropertyCommand(ObjModelUtils.getParentContainer(element), element, "pointlist changed", points));
	}
}
