package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.markup.Level;

import java.util.Collection;

/**
 * Finds the polygons of a navigation mesh at a point or in a rectangle of a level.
 */
public interface INavMeshVertexFinder {

	/** The polygon containing the point, or null if there is none on that level. */
	NavMeshVertex findVertex(Level level, double x, double y);

	/** The polygons that touch the rectangle, or null for a level the finder does not cover. */
	Collection<NavMeshVertex> findVertices(Level level, double xFrom, double yFrom, double xTo, double yTo);
}
