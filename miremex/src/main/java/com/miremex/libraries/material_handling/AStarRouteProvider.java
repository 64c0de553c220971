package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.routing.IRouteLocation;
import com.miremex.engine.routing.astar.IAStarProvider;
import com.miremex.libraries.modules.navigation_mesh.NavMeshEdge;
import com.miremex.libraries.modules.navigation_mesh.NavMeshVertex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;

/**
 * A* route provider for an agent moving in free space over a navigation mesh: the vertices are the
 * mesh polygons, the edges lead to neighbour polygons. An edge scores the distance between the
 * polygon centers, taken from the start location in the start polygon; the heuristic is the
 * straight distance to the destination.
 */
public class AStarRouteProvider implements IAStarProvider, Serializable {

	private static final long serialVersionUID = 1L;

	@MireMexCustomSerialization
	private final transient Agent agent;
	private final IRouteLocation source;
	private final IRouteLocation target;

	public AStarRouteProvider(Agent agent, IRouteLocation source, IRouteLocation target) {
		this.agent = agent;
		this.source = source;
		this.target = target;
	}

	protected Agent getAgent() {
		return agent;
	}

	@Override
	public List<Object> getOutgoingEdges(Object vertex, Object prevEdge) {
		return new ArrayList<>(((NavMeshVertex) vertex).getOutgoingEdges());
	}

	@Override
	public List<Object> getOppositeVertices(Object currentVertex, Object edge) {
		NavMeshEdge e = (NavMeshEdge) edge;
		return Collections.singletonList(e.getSource() == currentVertex ? e.getTarget() : e.getSource());
	}

	@Override
	public double getEdgeScore(Object edge, Object sourceVertex, Object targetVertex) {
		NavMeshEdge e = (NavMeshEdge) edge;
		Point from = pointIn(e.getSource());
		Point to = pointIn(e.getTarget());
		return from.distance2D(to);
	}

	@Override
	public double getVertexScore(Object vertex, Object enteringEdge, Object leavingEdge) {
		return 0;
	}

	@Override
	public double getHeuristicScore(Object vertex, Object targetVertex) {
		Point goal = target == null ? pointIn((NavMeshVertex) targetVertex) : target.getPosition();
		return pointIn((NavMeshVertex) vertex).distance2D(goal);
	}

	/**
	 * The start location in the polygon that holds it, the polygon's center in any other.
	 */
	private Point pointIn(NavMeshVertex vertex) {
		if (source != null) {
			Point start = source.getPosition();
			if (vertex.contains(start.x, start.y)) {
				return start;
			}
		}
		Coordinate center = vertex.getPolygon().getCentroid().getCoordinate();
		return new Point(center.x, center.y);
	}
}
