package com.miremex.ui;

import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OMStorage;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.ConnectionGeometry.ConnectionEnd;
import com.miremex.util.CloneSupport;

/**
 * The point lists of segmented markup: each vertex followed by its incoming and outgoing control
 * point.
 */
public final class SegmentedPointLists {

	private SegmentedPointLists() {
	}

	/**
	 * @return a copy of the points moved so that the first one is at the origin; the element's
	 *         position takes the first point's offset
	 */
	public static <T extends OMPointList<?>> T normalize(T points) {
		return PolylineUtilities.normalizePoints(points);
	}

	/**
	 * @return a copy of the points run the other way: the vertices in reverse order, each with its
	 *         incoming and outgoing control point swapped
	 */
	@SuppressWarnings("unchecked")
	public static <T extends OMPointList<?>> T reverse(T points) {
		T copy = (T) points.getCopy();
		int n = points.size();
		for (int i = 0; i < n; i++) {
			int vertex = n - 3 - i / 3 * 3;
			int source = i % 3 == 0 ? vertex : vertex + 3 - i % 3;
			copy.setPoint(points.get(source), i);
		}
		return copy;
	}

	/**
	 * @return the first path on the current level of the storage's agent type, networks included,
	 *         that passes through the storage's connection point (its target side, or its source
	 *         side) as it would be with the given type; null where there is none
	 */
	public static Path findPathThrough(OMStorage storage, StorageTypeEnum type, boolean toTarget) {
		OMStorage typed = CloneSupport.cloneNoFire(storage);
		typed.setType(type);
		double[] p = PointDistanceUtilities.getConnectionPoint(typed, toTarget);
		OMActiveObjectClass aoc = ModelUtilities.getParentAoc(storage);
		if (p == null || aoc == null) {
			return null;
		}
		for (Path path : ObjModelUtils.collectElements(aoc.getCurrentLevel(), Path.class, OMNetwork.class)) {
			// within half the drawn width of the path, at least one pixel
			if (RoadSegmentUtilities.containsPoint(path, p[0], p[1], Math.max(path.getLineWidth() / 2, 1))) {
				return path;
			}
		}
		return null;
	}

	/**
	 * An end of a connection: {@link #j} where it starts, {@link #c} where it ends.
	 */
	public enum ConnectionSide {
		j(ConnectionEnd.SOURCE), c(ConnectionEnd.TARGET);

		private final ConnectionEnd end;

		ConnectionSide(ConnectionEnd end) {
			this.end = end;
		}

		/**
		 * @return the end of the connection that is at the element, {@code null} if neither is
		 */
		public static ConnectionSide at(IConnection connection, Object element) {
			ConnectionEnd end = ConnectionEnd.endOf(connection, element);
			return end == null ? null : end == ConnectionEnd.SOURCE ? j : c;
		}

		/**
		 * @return what the connection is connected to at this end
		 */
		public IConnectable getConnectable(IConnection connection) {
			return end.getEnd(connection);
		}

		/**
		 * @return the index of this end's vertex in a point list
		 */
		public int findPointIndex(OMPointList<?> points) {
			return end.findPointIndex(points);
		}
	}
}
