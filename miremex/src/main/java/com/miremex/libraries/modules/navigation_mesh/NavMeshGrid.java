package com.miremex.libraries.modules.navigation_mesh;

import com.miremex.engine.markup.Level;
import com.miremex.libraries.modules.core.AbstractSpaceGrid;
import com.miremex.libraries.modules.core.AbstractSpaceGridCell;
import com.miremex.libraries.modules.core.JTSUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * A grid over the extent of a navigation mesh: each cell lists the polygons that touch it, so the
 * polygon at a point is found among a few candidates.
 */
public class NavMeshGrid extends AbstractSpaceGrid<NavMeshGrid.Cell> implements INavMeshVertexFinder {

	private static final long serialVersionUID = 1L;

	private final NavMesh navMesh;

	public NavMeshGrid(NavMesh navMesh, double cellSize) {
		super(navMesh.getExtent(), cellSize);
		this.navMesh = navMesh;
		for (NavMeshVertex vertex : navMesh.getVertices()) {
			Envelope e = vertex.getPolygon().getEnvelopeInternal();
			Iterator<Cell> cells = getCellsInSpaceRectangle(e.getMinX(), e.getMinY(), e.getMaxX(), e.getMaxY());
			while (cells.hasNext()) {
				Cell cell = cells.next();
				if (cell.getPolygon().intersects(vertex.getPolygon())) {
					cell.vertices.add(vertex);
				}
			}
		}
	}

	public NavMesh getNavMesh() {
		return navMesh;
	}

	@Override
	public NavMeshVertex findVertex(Level level, double x, double y) {
		if (level != navMesh.getLevel()) {
			return null;
		}
		Cell cell = getCell(x, y);
		if (cell == null) {
			return null;
		}
		for (NavMeshVertex vertex : cell.vertices) {
			if (vertex.contains(x, y)) {
				return vertex;
			}
		}
		return null;
	}

	@Override
	public Collection<NavMeshVertex> findVertices(Level level, double xFrom, double yFrom, double xTo, double yTo) {
		if (level != navMesh.getLevel()) {
			return null;
		}
		Envelope rectangle = new Envelope(xFrom, xTo, yFrom, yTo);
		Geometry area = JTSUtils.FACTORY.toGeometry(rectangle);
		Set<NavMeshVertex> result = new LinkedHashSet<>();
		Iterator<Cell> cells = getCellsInSpaceRectangle(rectangle.getMinX(), rectangle.getMinY(), rectangle.getMaxX(), rectangle.getMaxY());
		while (cells.hasNext()) {
			for (NavMeshVertex vertex : cells.next().vertices) {
				if (!result.contains(vertex) && vertex.getPolygon().intersects(area)) {
					result.add(vertex);
				}
			}
		}
		return result;
	}

	/** The corridor of the polygon at the point, null if the point is in none or outside the mesh. */
	public NavMeshCorridor findCorridor(double x, double y) {
		NavMeshVertex vertex = findVertex(navMesh.getLevel(), x, y);
		return vertex == null ? null : vertex.getCorridor();
	}

	@Override
	protected Cell createCell(int xIndex, int yIndex) {
		return new Cell(this, xIndex, yIndex);
	}

	/** One square of the grid with the polygons touching it. */
	public static class Cell extends AbstractSpaceGridCell<NavMeshGrid> {

		private static final long serialVersionUID = 1L;

		private final List<NavMeshVertex> vertices = new ArrayList<>();

		Cell(NavMeshGrid grid, int xIndex, int yIndex) {
			super(grid, xIndex, yIndex);
		}
	}
}
