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
}
