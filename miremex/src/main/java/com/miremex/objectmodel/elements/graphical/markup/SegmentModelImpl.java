package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.ui.RoadSegment;
import com.miremex.ui.StraightRoadSegment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The segments of a polyline whose points hold each vertex followed by its incoming and outgoing
 * control point: one straight segment between each two following vertices that lie apart. The
 * segmented markup elements keep theirs here and update it from their points.
 */
public class SegmentModelImpl implements ISegmentModel {

	private List<RoadSegment> segments = Collections.emptyList();

	@Override
	public List<RoadSegment> getSegments() {
		return segments;
	}

	/**
	 * Builds the segments anew from the points of a polyline.
	 *
	 * @param controlPoints the control points of curved segments; no curves are built from them:
	 *                      every segment is straight
	 * @param points        the points of the polyline
	 */
	public void updateSegmets(OMPointList<?> controlPoints, OMPointList<?> points) {
		List<RoadSegment> list = new ArrayList<>();
		OMPoint previous = null;
		for (int i = 0; i < points.size(); i += 3) {
			OMPoint point = points.get(i);
			if (previous != null && (previous.preciseX() != point.preciseX() || previous.preciseY() != point.preciseY())) {
				list.add(new StraightRoadSegment(previous, point));
			}
			previous = point;
		}
		segments = Collections.unmodifiableList(list);
	}

	/**
	 * @return the straight segments of a polyline
	 */
	public static List<RoadSegment> segmentsOf(OMPointList<?> points) {
		SegmentModelImpl model = new SegmentModelImpl();
		model.updateSegmets(null, points);
		return model.getSegments();
	}

	/**
	 * @return the length of a polyline in space, along its vertices
	 */
	public static double lengthOf(OMPointList<? extends OMPoint3D> points) {
		double length = 0;
		OMPoint3D previous = null;
		for (int i = 0; i < points.size(); i += 3) {
			OMPoint3D point = points.get(i);
			if (previous != null) {
				double dx = point.getX() - previous.getX(), dy = point.getY() - previous.getY(), dz = point.getZ() - previous.getZ();
				length += Math.sqrt(dx * dx + dy * dy + dz * dz);
			}
			previous = point;
		}
		return length;
	}
}
