package com.miremex.ui;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.IXY;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.material.Conveyor;
import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorSpur;
import com.miremex.objectmodel.elements.graphical.markup.material.OMConveyorSpur;
import com.miremex.objectmodel.elements.util.MaterialUtilities;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.javatuples.Pair;

/**
 * The property values that move the ends of connections (conveyors, paths) onto what they are
 * connected to, and the commands that set them.
 */
public final class ConnectionEndCommands {

	private ConnectionEndCommands() {
	}

	/**
	 * @param points the connection's new points, relative to its location
	 * @return the location, and the points relative to the first one, that give the connection
	 *         these points
	 */
	public static List<Pair<String, Object>> pointListValues(IXY connection, GPointList<?> points) {
		List<Pair<String, Object>> pairs = new ArrayList<>();
		OMPoint first = points.get(0);
		pairs.add(Pair.with("x", connection.getX() + first.preciseX()));
		pairs.add(Pair.with("y", connection.getY() + first.preciseY()));
		pairs.add(Pair.with("pointlist changed", SegmentedPointLists.normalize(points)));
		return pairs;
	}

	/** The command that sets the property of the pair (its name, its value) of the element. */
	public static ICommand createCommand(Pair<String, Object> pair, OMAbstractModelElement element) {
		return PropertyChangeCommandFactory.createCommand(element, pair.getValue0(), pair.getValue1());
	}

	/**
	 * @return the values that move the end of the conveyor onto the connection point of the spur
	 */
	public static List<Pair<String, Object>> endToSpurValues(Conveyor conveyor, OMConveyorSpur spur, SegmentedPointLists.ConnectionSide end) {
		PrecisionPoint point = new PrecisionPoint();
		MaterialUtilities.getConnectionPoint(point, (ConveyorSpur) spur, (ConveyorSpur) spur, conveyor);
		return moveEnd(conveyor, end, new GPrecisionPoint(point.preciseX(), point.preciseY()));
	}

	/**
	 * @return the values that move the end of the connection at the node to the offset from the
	 *         node's location, towards the connection's next vertex
	 */
	public static List<Pair<String, Object>> endToOffsetValues(IXY node, double offset, IConnection connection) {
		SegmentedPointLists.ConnectionSide end = SegmentedPointLists.ConnectionSide.at(connection, node);
		GPointList<?> points = (GPointList<?>) ((IPolylineModel<?>) connection).getPointList();
		IXY element = (IXY) connection;
		int index = end.findPointIndex(points);
		int next = end == SegmentedPointLists.ConnectionSide.j ? Math.min(points.size() - 1, index + 3) : Math.max(0, index - 3);
		double dx = points.getPreciseX(next) + element.getX() - node.getX();
		double dy = points.getPreciseY(next) + element.getY() - node.getY();
		double length = Math.hypot(dx, dy);
		double factor = length > 0 ? offset / length : 0;
		return moveEnd(connection, end, new GPrecisionPoint(node.getX() + dx * factor, node.getY() + dy * factor));
	}

	/**
	 * @return the commands that bring the ends of the node's connections to the radius from it
	 */
	public static List<ICommand> endsToRadiusCommands(IConnectable node, double radius) {
		Set<IConnection> connections = new LinkedHashSet<>(node.getIncomingConnections());
		connections.addAll(node.getOutgoingConnections());
		List<ICommand> commands = new ArrayList<>();
		for (IConnection connection : connections) {
			if (connection instanceof IPolylineModel) {
				for (Pair<String, Object> pair : endToOffsetValues((IXY) node, radius, connection)) {
					commands.add(createCommand(pair, (OMAbstractModelElement) connection));
				}
			}
		}
		return commands;
	}

	/**
	 * The values that move the vertex of the end (with its control points) to the absolute point.
	 */
	private static List<Pair<String, Object>> moveEnd(IConnection connection, SegmentedPointLists.ConnectionSide end, GPrecisionPoint point) {
		IXY element = (IXY) connection;
		GPointList<?> points = (GPointList<?>) ((IPolylineModel<?>) connection).getPointList().getCopy();
		point.translate(-element.getX(), -element.getY());
		SegmentMarkupUtilities.setSegmentPoint(end.findPointIndex(points), point, points);
		return pointListValues(element, points);
	}
}
