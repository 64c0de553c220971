package com.miremex.ui;

import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;

import java.util.List;

/**
 * The ends of connections (paths, conveyors, roads ...) and their points.
 */
public class ConnectionGeometry {

	private ConnectionGeometry() {
	}

	/**
	 * One end of a connection: where it starts (its first vertex, index 0 of its point list) or
	 * where it ends (its last vertex, three entries before the list's end).
	 */
	public enum ConnectionEnd {
		SOURCE, TARGET;

		/**
		 * @return the end of the connection that is at the element, {@code null} if neither is
		 */
		public static ConnectionEnd endOf(IConnection connection, Object element) {
			if (connection.getSource() == element) {
				return SOURCE;
			}
			return connection.getTarget() == element ? TARGET : null;
		}

		public IConnectable getEnd(IConnection connection) {
			return this == SOURCE ? connection.getSource() : connection.getTarget();
		}

		public void setEnd(IConnection connection, IConnectable element) {
			if (this == SOURCE) {
				connection.setSource(element);
			} else {
				connection.setTarget(element);
			}
		}

		public void attachConnection(IConnection connection, IConnectable element) {
			setEnd(connection, element);
		}

		/**
		 * @return the segment at this end
		 */
		public <S> S getEndSegment(List<S> segments) {
			return this == SOURCE ? segments.get(0) : segments.get(segments.size() - 1);
		}

		/**
		 * @return the index of this end's vertex in a point list
		 */
		public int findPointIndex(OMPointList<?> points) {
			return this == SOURCE ? 0 : points.size() - 3;
		}

		/**
		 * @return the step from this end's vertex to the vertex next to it, inward
		 */
		public int getPointOffset() {
			return this == SOURCE ? 3 : -3;
		}
	}

	/**
	 * @return a copy of the points moved so that the first one is at the origin
	 */
	public static <T extends OMPointList<?>> T toRelativePoints(T points) {
		return PolylineUtilities.normalizePoints(points);
	}
}
