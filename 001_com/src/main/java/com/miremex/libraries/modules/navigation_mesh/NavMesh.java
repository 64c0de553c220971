package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.markup.Level;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Polygon;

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
}
