package com.miremex.codegen;

import com.miremex.engine.elements.ElementDescriptor;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.elements.MarkupSegmentDescriptor;
import com.miremex.engine.elements.MarkupSegmentLineDescriptor;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint3D;
import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkupAggregator;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.markup.OMWall;
import com.miremex.objectmodel.elements.graphical.markup.fluid.OMBulkConveyorBelt;
import com.miremex.objectmodel.elements.graphical.markup.fluid.OMPipe;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyor;
import com.miremex.objectmodel.elements.graphical.markup.road.OMLaneConnector;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadJunction;
import com.miremex.ui.RoadSegment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The element descriptors that the generated code hands the engine, computed from the editor's
 * elements.
 */
public final class ElementDescriptorsGenerator {

	private ElementDescriptorsGenerator() {
	}

	/**
	 * The element descriptors of a container, stored with its generated class: for each path (a
	 * rail track too), wall, conveyor, road, pipe, bulk conveyor belt and lane connector drawn by
	 * hand with its points in 3D, in the container or in its levels and networks, its segment
	 * descriptors as property "segments".
	 */
	public static Map<String, IElementDescriptor> generateElementDescriptors(OMAbstractContainerElement container) {
		Map<String, IElementDescriptor> descriptors = new LinkedHashMap<>();
		for (OMAbstractGraphicalElement element : ObjModelUtils.findElements(container, OMAbstractGraphicalElement.class,
				OMAbstractMarkupAggregator.class)) {
			if (element instanceof OMPath || element instanceof OMWall || element instanceof OMConveyor || element instanceof OMRoad
					|| element instanceof OMPipe || element instanceof OMBulkConveyorBelt) {
				putSegments(descriptors, element);
			}
			// lane connectors drawn by hand
			if (element instanceof OMRoadJunction junction) {
				junction.getLaneConnectors().stream().filter(OMLaneConnector::isCustomPoints)
						.forEach(c -> putSegments(descriptors, (OMAbstractGraphicalElement) c));
			}
		}
		return descriptors;
	}

	private static void putSegments(Map<String, IElementDescriptor> descriptors, OMAbstractGraphicalElement element) {
		if (element instanceof ISegmentModel && ((IPolylineModel<?>) element).getPointList() instanceof GPointList3D points) {
			ElementDescriptor descriptor = new ElementDescriptor();
			descriptor.setProperty("segments", generateSegmentDescriptors(element.getX(), element.getY(),
					((OMAbstractMarkup) element).getZ(), ((ISegmentModel) element).getSegments(), points, false, true));
			descriptors.put(element.getName(), descriptor);
		}
	}

	/**
	 * The segment descriptors of a segmented markup element (a path, conveyor, wall ...): one
	 * straight segment for each of its segments, which the object model builds straight, from
	 * start to end, offset by the element's position.
	 *
	 * @param segments   the segments of the element, in its coordinates
	 * @param pointList  the points of the element, which give the ends their z
	 * @param closed     whether the element's outline closes: a last segment then leads from its
	 *                   end back to its start, where they lie apart
	 * @param withPointZ whether each end lies at {@code z} plus its point's z, else at {@code z}
	 */
	public static MarkupSegmentDescriptor[] generateSegmentDescriptors(double x, double y, double z,
			List<RoadSegment> segments, GPointList3D pointList, boolean closed, boolean withPointZ) {
		List<MarkupSegmentDescriptor> result = new ArrayList<>();
		int index = 0;
		for (RoadSegment segment : segments) {
			GPrecisionPoint s = segment.getStartPoint(), e = segment.getEndPoint();
			int start = indexOf(pointList, s, index);
			int end = indexOf(pointList, e, start + 1);
			index = end;
			result.add(new MarkupSegmentLineDescriptor(x + s.preciseX(), y + s.preciseY(), z + zOf(pointList, start, withPointZ),
					x + e.preciseX(), y + e.preciseY(), z + zOf(pointList, end, withPointZ)));
		}
		if (closed && !segments.isEmpty()) {
			GPrecisionPoint s = segments.get(segments.size() - 1).getEndPoint(), e = segments.get(0).getStartPoint();
			if (s.preciseX() != e.preciseX() || s.preciseY() != e.preciseY()) {
				result.add(new MarkupSegmentLineDescriptor(x + s.preciseX(), y + s.preciseY(),
						z + zOf(pointList, index, withPointZ), x + e.preciseX(), y + e.preciseY(),
						z + zOf(pointList, 0, withPointZ)));
			}
		}
		return result.toArray(new MarkupSegmentDescriptor[0]);
	}

	/**
	 * @return the index of the first point from {@code from} on at (x, y) of the given point, or
	 *         -1
	 */
	private static int indexOf(GPointList3D points, GPrecisionPoint point, int from) {
		for (int i = Math.max(from, 0); i < points.size(); i++) {
			OMPoint3D p = points.get(i);
			if (p.getX() == point.preciseX() && p.getY() == point.preciseY()) {
				return i;
			}
		}
		return -1;
	}

	private static double zOf(GPointList3D points, int index, boolean withPointZ) {
		return withPointZ && index >= 0 && index < points.size() ? points.get(index).getZ() : 0;
	}
}
