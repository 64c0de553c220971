package com.miremex.libraries.modules.navigation_mesh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A chain of mesh polygons that together form one passage of the level.
 */
public class NavMeshCorridor implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<NavMeshVertex> vertices = new ArrayList<>();

	/** Makes the polygon part of this corridor. */
	public void addVertex(NavMeshVertex vertex) {
		vertices.add(vertex);
		vertex.setCorridor(this);
	}

	public List<NavMeshVertex> getVertices() {
		return Collections.unmodifiableList(vertices);
	}

	private static int nextIdentifier = 1;

	private final int id = nextIdentifier++;

	/** Unique within one run, like the ids of the polygons. */
	public int getID() {
		return id;
	}

	/**
	 * The width of the narrowest passage between two consecutive polygons of the corridor, in
	 * pixels; that of the widest side of a corridor of one polygon.
	 */
	public double getWidthInPx() {
		double width = Double.POSITIVE_INFINITY;
		for (int i = 0; i + 1 < vertices.size(); i++) {
			NavMeshEdge edge = vertices.get(i).getOutgoingEdge(vertices.get(i + 1));
			if (edge != null) {
				width = Math.min(width, edge.getPortal().getWidthInPx());
			}
		}
		if (Double.isInfinite(width)) {
			width = vertices.stream().flatMap(v -> v.getSides().stream()).mapToDouble(NavMeshSegment::getWidthInPx).max().orElse(0);
		}
		return width;
	}
}
