/*
 * Builds a navigation mesh for a level by running a conforming Delaunay triangulation over
 * constraint segments and an optional bounding rectangle. The fluent setters collect settings and
 * constraints; build runs createMesh and then assignNetworkIds. createMesh records segments in
 * constraintsByLine while growing extent, triangulates with JTS, turns each triangle into a
 * NavMeshVertex tagged with the constraints on its edges and the restricted areas containing it,
 * then adds polygon sides and portal edges between neighbouring triangles. The segments, sites and
 * extent are reset after each mesh, while the constraints list and bufferCache carry over to later
 * builds.
 */
package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.Agent;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.Obstacle;
import com.miremex.libraries.modules.core.JTSUtils;
import com.miremex.libraries.modules.level_system.Constraint;
import com.miremex.libraries.modules.level_system.LevelDataStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.triangulate.ConformingDelaunayTriangulationBuilder;
import org.locationtech.jts.triangulate.quadedge.QuadEdge;
import org.locationtech.jts.triangulate.quadedge.QuadEdgeSubdivision;
import org.locationtech.jts.triangulate.quadedge.QuadEdgeTriangle;

/**
 * <p>
 * This class is responsible for creating navigation mesh.
 * Use the fluent API for convenient settings of the parameters.
 */
public class NavMeshBuilder {

	/**
	 * Receives a warning when the first triangulation attempt throws; when null, the retry happens
	 * without a warning.
	 */
	private Agent agentForWarnings;

	/**
	 * Only the keys are used, as extra triangulation sites in insertion order.
	 */
	private final Map<Coordinate, Coordinate> sitePoints = new LinkedHashMap<>();
	/**
	 * Keys are the segments handed to the triangulator; bounding-rectangle edges map to null, so
	 * the constraint lookups skip them.
	 */
	private final Map<LineString, Constraint> constraintsByLine = new LinkedHashMap<>();
	/**
	 * Buffered restricted-area geometries keyed by the original geometry, so each is buffered
	 * once; createMesh does not clear it.
	 */
	Map<Geometry, Geometry> bufferCache = new LinkedHashMap<>();
	private final List<Constraint> constraints = new ArrayList<>();
	/**
	 * Running bounding box of all segment endpoints; a copy goes to the mesh and it is reset after
	 * each build.
	 */
	private final Envelope extent = new Envelope();
	/**
	 * A triangle edge lies on a constraint when both of its endpoints are closer than this
	 * distance to the constraint geometry.
	 */
	private double epsilon = 1.0e-4;
	/**
	 * Used only for the retry after the default-tolerance triangulation fails.
	 */
	private double triangulationTolerance = 1e-6;
	/**
	 * Constrained, non-obstacle edges shorter than this get no portal; unconstrained edges ignore
	 * it.
	 */
	private double minimumPortalWidth = 5.0;
	private Envelope bounding;

	public NavMeshBuilder setAgentForWarnings(Agent agentForWarnings) {
		this.agentForWarnings = agentForWarnings;
		return this;
	}
	public NavMeshBuilder setEPS(double eps) {
		epsilon = eps;
		return this;
	}
	public NavMeshBuilder setTriangulationTolerance(double tolerance) {
		this.triangulationTolerance = tolerance;
		return this;
	}
	public NavMeshBuilder setMinimumPortalWidth(double portalWidth) {
		this.minimumPortalWidth = portalWidth;
		return this;
	}
	public NavMeshBuilder setBounding(Envelope envelope) {
		bounding = envelope;
		return this;
	}
	public NavMeshBuilder addConstraints(Collection<? extends Constraint> constraints) {
		this.constraints.addAll(constraints);
		return this;
	}
	public NavMeshBuilder addConstraints(Constraint constraints) {
		this.constraints.add(constraints);
		return this;
	}
	/**
	 * Network ids are assigned after the mesh is complete because they follow the portal edges
	 * made in linkPolygonSides.
	 */
	public NavMesh build(Level level) {
		NavMesh navMesh = createMesh(level);
		assignNetworkIds(navMesh);
		return navMesh;
	}

	private NavMesh createMesh(Level level) {
		prepareConstraints();

		ConformingDelaunayTriangulationBuilder builder = new ConformingDelaunayTriangulationBuilder();
		builder.setSites(createSitesGeometry());
		builder.setConstraints(createConstraintsGeometry());

		QuadEdgeSubdivision subdivision = null;
		// The first attempt uses the builder's default tolerance; on any exception it warns and
		// retries with triangulationTolerance, and a second failure propagates to the caller.
		try {
			subdivision = builder.getSubdivision();
		}
		catch (Exception e) {
			if (agentForWarnings != null) {
				agentForWarnings.warning(NavMeshMessages.Message.INCORRECT_OBSTACLE_OPTIMIZATION.getText());
			}
			builder.setTolerance(triangulationTolerance);
			subdivision = builder.getSubdivision();
		}

		// A copy is passed because extent is reset right after.
		NavMesh navMesh = buildMesh(level, subdivision, new Envelope(extent));

		constraintsByLine.clear();
		sitePoints.clear();
		extent.setToNull();

		return navMesh;
	}

	private void prepareConstraints() {
		// extent is empty at this point, so after extendByEnvelope the min/max values equal the
		// bounding box; e.g. (0,0)-(100,50) yields the closed ring (0,0),(100,0),(100,50),(0,50),
		// stored without constraints.
		if (bounding != null) {
			extendByEnvelope(bounding);
			double minx = Math.min(extent.getMinX(), bounding.getMinX());
			double maxx = Math.max(extent.getMaxX(), bounding.getMaxX());
			double miny = Math.min(extent.getMinY(), bounding.getMinY());
			double maxy = Math.max(extent.getMaxY(), bounding.getMaxY());
			addSegment(JTSUtils.createLineString(minx, miny, maxx, miny), null);
			addSegment(JTSUtils.createLineString(maxx, miny, maxx, maxy), null);
			addSegment(JTSUtils.createLineString(maxx, maxy, minx, maxy), null);
			addSegment(JTSUtils.createLineString(minx, maxy, minx, miny), null);
		}
		// User constraints are added after the rectangle, in the order they were supplied.
		constraints.forEach(this::addConstraint);
	}
	private void addConstraint(Constraint c) {
		LineString segment = JTSUtils.createLineString(c.getA(), c.getB());
		// The constraint's own geometry is the key, so it must be a LineString with at least two
		// coordinates.
		addSegment(c.getGeometry(), c);
	}
	private void addSegment(LineString segment, Constraint c) {
		constraintsByLine.put(segment, c);
		// Only the first two coordinates widen the extent.
		extendByPoint(segment.getCoordinateN(0).x, segment.getCoordinateN(0).y);
		extendByPoint(segment.getCoordinateN(1).x, segment.getCoordinateN(1).y);
	}
	private void extendByEnvelope(Envelope envelope) {
		extendByPoint(envelope.getMinX(), envelope.getMinY());
		extendByPoint(envelope.getMaxX(), envelope.getMaxY());
	}
	private void extendByPoint(double x, double y) {
		// The first point starts a zero-size envelope; later points widen it.
		if (extent.isNull()) {
			extent.init(x, x, y, y);
		}
		else {
			double minx = Math.min(extent.getMinX(), x);
			double maxx = Math.max(extent.getMaxX(), x);
			double miny = Math.min(extent.getMinY(), y);
			double maxy = Math.max(extent.getMaxY(), y);
			extent.init(minx, maxx, miny, maxy);
		}
	}

	/**
	 * An empty site map yields an empty multipoint.
	 */
	private Geometry createSitesGeometry() {
		Set<Coordinate> keySet = sitePoints.keySet();
		Coordinate[] coordinates = keySet.toArray(new Coordinate[keySet.size()]);
		return JTSUtils.FACTORY.createMultiPointFromCoords(coordinates);
	}
	private Geometry createConstraintsGeometry() {
		LineString[] lines = GeometryFactory.toLineStringArray(constraintsByLine.keySet());
		return JTSUtils.FACTORY.createMultiLineString(lines);
	}

	private NavMesh buildMesh(Level level, QuadEdgeSubdivision subdivision, Envelope extent) {
		NavMesh mesh = new NavMesh(level, extent);
		// Each triangle of the subdivision becomes one mesh vertex below.
		List<QuadEdgeTriangle> edges = QuadEdgeTriangle.createOn(subdivision);
		Map<QuadEdgeTriangle, NavMeshVertex> navMeshPolygons = assignTriangleVertices(mesh, edges);
		linkPolygonSides(mesh, navMeshPolygons);
		return mesh;
	}
	private Map<QuadEdgeTriangle, NavMeshVertex> assignTriangleVertices(NavMesh mesh, List<QuadEdgeTriangle> triangles) {
		// Insertion order keeps mesh vertices in triangle order, and linkPolygonSides later uses
		// this map to find each neighbour's vertex.
		Map<QuadEdgeTriangle, NavMeshVertex> vertices = new LinkedHashMap<>();
		for (QuadEdgeTriangle t : triangles) {
			QuadEdge[] edges = t.getEdges();
			Polygon polygon = (Polygon) QuadEdgeTriangle.toPolygon(edges);
			NavMeshVertex v = mesh.addVertex(polygon);
			v.addConstraints(constraintsOnEdges(edges));

			// find and save areas that this vertex belongs to
			LevelDataStorage storage = LevelDataStorage.get(mesh.getLevel().getSpace());
			// A triangle joins a restricted area when the area buffered by 2 contains it, so a
			// triangle overlapping the boundary by under 2 units still counts.
			storage.getLevelData(mesh.getLevel()).getAllRestrictedAreaData()
					.stream()
					.filter(data -> bufferedGeometry(data.getGeometry()).contains(polygon))
					.forEach(data -> v.addArea(data.getAreaNode()));

			vertices.put(t, v);
		}
		return vertices;
	}
	private Geometry bufferedGeometry(Geometry g) {
		// Buffer distance 2 with 4 segments per quarter circle.
		return bufferCache.computeIfAbsent(g, gg -> gg.buffer(2.0, 4));
	}
	/**
	 * Results are concatenated per edge, so a constraint under two edges of the triangle appears
	 * twice.
	 */
	private List<Constraint> constraintsOnEdges(QuadEdge[] edges) {
		List<Constraint> constraints = new ArrayList<>(edges.length);
		for (QuadEdge qe : edges) {
			List<Constraint> edgeConstraints = constraintsOnEdge(qe);
			if (edgeConstraints != null) {
				constraints.addAll(edgeConstraints);
			}
		}
		return constraints;
	}
	private List<Constraint> constraintsOnEdge(QuadEdge edge) {
		return constraintsBetween(edge.orig().getCoordinate(), edge.dest().getCoordinate());
	}
	/**
	 * Returns null rather than an empty list when nothing matches; null entries from the bounding
	 * rectangle are skipped.
	 */
	private List<Constraint> constraintsBetween(Coordinate c1, Coordinate c2) {
		List<Constraint> coincidingConstraints = null;
		for (Constraint constraint : constraintsByLine.values()) {
			if (constraint == null) {
				continue;
			}
			if (coversSegment(constraint, c1, c2)) {
				if (coincidingConstraints == null) {
					coincidingConstraints = new ArrayList<>(1);
				}
				coincidingConstraints.add(constraint);
			}
		}
		return coincidingConstraints;
	}
	/**
	 * Same test as constraintsBetween, but over a given collection, and it always returns a list,
	 * possibly empty.
	 */
	private List<Constraint> filterConstraints(Collection<? extends Constraint> constraints, Coordinate c1, Coordinate c2) {
		List<Constraint> selected = new ArrayList<>(1);
		for (Constraint c : constraints) {
			if (c == null) {
				continue;
			}
			if (coversSegment(c, c1, c2)) {
				selected.add(c);
			}
		}
		return selected;
	}
	private boolean coversSegment(Constraint c, Coordinate c1, Coordinate c2) {
		Point start = JTSUtils.FACTORY.createPoint(c1);
		Point end = JTSUtils.FACTORY.createPoint(c2);
		// Both endpoints must be near; with epsilon 1e-4, endpoints 5e-5 away count, but one
		// endpoint at 2e-4 rejects the edge.
		if (c.getGeometry().distance(start) < epsilon && c.getGeometry().distance(end) < epsilon) {
			return true;
		}
		return false;
	}

	private void linkPolygonSides(NavMesh mesh, Map<QuadEdgeTriangle, NavMeshVertex> vertices) {
		for (QuadEdgeTriangle triangle : vertices.keySet()) {
			QuadEdge[] edges = triangle.getEdges();
			// Neighbour i is the triangle across edge i, and null on the hull.
			QuadEdgeTriangle[] neighbours = triangle.getNeighbours();
			NavMeshVertex vertex = vertices.get(triangle);
			for (int i = 0; i < edges.length; i++) {
				QuadEdge quadEdge = edges[i];
				Coordinate c0 = quadEdge.orig().getCoordinate();
				Coordinate c1 = quadEdge.dest().getCoordinate();
				com.miremex.engine.Point a = JTSUtils.createPoint(quadEdge.orig().getCoordinate());
				com.miremex.engine.Point b = JTSUtils.createPoint(quadEdge.dest().getCoordinate());

				QuadEdgeTriangle neighbourTriangle = neighbours[i];
				NavMeshVertex sibling = (neighbourTriangle == null) ? null : vertices.get(neighbourTriangle);

				// Narrows the triangle's constraints to those lying on this edge.
				List<Constraint> coincidingConstraints = filterConstraints(vertex.getConstraints(), c0, c1);
				Constraint constraint = null;
				if (coincidingConstraints != null && coincidingConstraints.size() > 0) {
					// The first matching constraint absorbs the user objects of the others, so the
					// constraint objects themselves are changed.
					constraint = coincidingConstraints.get(0);
					for (int j = 1; j < coincidingConstraints.size(); j++) {
						constraint.addUserObjects(coincidingConstraints.get(j).getUserObjects());
					}
				}

				// The side stores destination then origin, while the portal below stores origin
				// then destination.
				NavMeshPolygonSide side = new NavMeshPolygonSide(mesh, b, a, vertex, sibling, constraint);
				vertex.getSides().add(side);
				// portal passes to the neighbour triangle
				if (sibling != null) {
					// Hull edges get only a side; obstacle edges get no portal; with width 5, a
					// constrained edge of length 4 gets none, length 5 gets one.
					if (constraint == null || !isObstacle(constraint)) {
						// constrained edges narrower than the minimum portal width get no portal
						double len = quadEdge.getLength();
						if (constraint == null || !(len < minimumPortalWidth)) {
							NavMeshEdgePortal portal = new NavMeshEdgePortal(mesh, a, b, constraint);
							// portal connects two vertices on neighbour triangles
							mesh.addEdge(vertex, sibling, portal);
						}
					}
				}
			}
		}
	}
	private boolean isObstacle(Constraint constraint) {
		// A constraint counts as an obstacle when any of its user objects is an Obstacle.
		return constraint.getUserObjects().stream().anyMatch(Obstacle.class::isInstance);
	}

	/**
	 * Breadth-first search over outgoing portal edges numbers connected islands from 0 in mesh
	 * vertex order; two disconnected groups get ids 0 and 1.
	 */
	private void assignNetworkIds(NavMesh mesh) {
		Set<NavMeshVertex> visited = new HashSet<>();
		LinkedList<NavMeshVertex> queue = new LinkedList<>();

		int id = 0;
		// find all islands in mesh
		for (NavMeshVertex mv : mesh.getVertices()) {
			if (visited.contains(mv)) {
				continue;
			}

			// init search from first vertex of island
			queue.add(mv);
			while (!queue.isEmpty()) {
				NavMeshVertex top = queue.poll();
				top.setNetworkId(id);
				visited.add(top);
				for (NavMeshEdge edge : top.getOutgoingEdges()) {
					NavMeshVertex target = edge.getTarget();
					if (!visited.contains(target)) {
						queue.add(target);
					}
				}
			}

			// The id advances only after an island is fully explored.
			id++;
		}
	}
}
