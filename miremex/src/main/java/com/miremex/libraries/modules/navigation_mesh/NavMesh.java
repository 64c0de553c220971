package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.Point;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelGate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.algorithm.LineIntersector;
import org.locationtech.jts.algorithm.RobustLineIntersector;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.index.strtree.STRtree;

/**
 * The navigation mesh of a level: the free space split into polygons ({@link NavMeshVertex}),
 * joined by directed edges where a passage leads from one polygon to its neighbour.
 */
public class NavMesh implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Level level;
	private final Envelope extent;
	private final List<NavMeshVertex> vertices = new ArrayList<>();

	public NavMesh(Level level, Envelope extent) {
		this.level = level;
		this.extent = extent;
	}

	public Level getLevel() {
		return level;
	}

	/** The bounds of the area the mesh covers. */
	public Envelope getExtent() {
		return extent;
	}

	public List<NavMeshVertex> getVertices() {
		return Collections.unmodifiableList(vertices);
	}

	NavMeshVertex addVertex(Polygon polygon) {
		NavMeshVertex v = new NavMeshVertex(this, polygon);
		vertices.add(v);
		return v;
	}

	NavMeshEdge addEdge(NavMeshVertex source, NavMeshVertex target, NavMeshEdgePortal portal) {
		NavMeshEdge edge = new NavMeshEdge(source, target, portal);
		source.addEdge(edge);
		target.addEdge(edge);
		return edge;
	}

	private final List<NavMeshCorridor> corridors = new ArrayList<>();
	private final Map<LevelGate, List<NavMeshLevelGatePortal>> levelGatePortals = new LinkedHashMap<>();
	/** The polygon sides that lead to no neighbour polygon, built on first use. */
	@MireMexCustomSerialization
	private transient STRtree blockingSides;

	/** The corridors found by the {@link NavMeshCorridorInitializer}. */
	public List<NavMeshCorridor> getCorridors() {
		return Collections.unmodifiableList(corridors);
	}

	void addCorridor(NavMeshCorridor corridor) {
		corridors.add(corridor);
	}

	/** The passages of the mesh's polygons through the level gate, empty if the gate lies on none. */
	public List<NavMeshLevelGatePortal> getLevelGatePortals(LevelGate gate) {
		return levelGatePortals.getOrDefault(gate, Collections.emptyList());
	}

	void addLevelGatePortal(LevelGate gate, NavMeshLevelGatePortal portal) {
		levelGatePortals.computeIfAbsent(gate, g -> new ArrayList<>()).add(portal);
	}

	/**
	 * True if the straight segment crosses a polygon side that leads to no neighbour polygon: the
	 * border of the mesh, an obstacle or a passage too narrow to pass.
	 */
	public boolean isSegmentBlocked(Point from, Point to) {
		if (blockingSides == null) {
			blockingSides = new STRtree();
			for (NavMeshVertex vertex : vertices) {
				for (NavMeshPolygonSide side : vertex.getSides()) {
					if (side.getNeighbour() == null || vertex.getOutgoingEdge(side.getNeighbour()) == null) {
						blockingSides.insert(new Envelope(side.getLeft().x, side.getRight().x, side.getLeft().y, side.getRight().y), side);
					}
				}
			}
		}
		Coordinate a = new Coordinate(from.x, from.y);
		Coordinate b = new Coordinate(to.x, to.y);
		LineIntersector intersector = new RobustLineIntersector();
		for (Object item : blockingSides.query(new Envelope(a, b))) {
			NavMeshPolygonSide side = (NavMeshPolygonSide) item;
			intersector.computeIntersection(a, b, new Coordinate(side.getLeft().x, side.getLeft().y),
					new Coordinate(side.getRight().x, side.getRight().y));
			if (intersector.hasIntersection()) {
				return true;
			}
		}
		return false;
	}
}
