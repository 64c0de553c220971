/*
 * Represents one square cell of a space grid in world coordinates. The constructor computes the
 * cell's envelope from the grid's origin and cell size, so the grid's envelope and cell size must
 * already be set when a cell is built. The polygon is made from that envelope only on its first
 * request and is then reused.
 */
package com.miremex.libraries.modules.core;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Polygon;

public class AbstractSpaceGridCell<T extends AbstractSpaceGrid<?>> extends AbstractDiscreteGridCell<T> {

	private static final long serialVersionUID = 1L;

	private Envelope envelope;
	private Polygon polygon;

	public AbstractSpaceGridCell(T grid, int xIndex, int yIndex) {
		super(grid, xIndex, yIndex);
		computeEnvelope();
	}

	public Envelope getEnvelope() {
		return envelope;
	}

	public Polygon getPolygon() {
		if (polygon == null) {
			polygon = (Polygon) JTSUtils.FACTORY.toGeometry(envelope);
		}
		return polygon;
	}

	private void computeEnvelope() {
		double cellSize = getGrid().getCellSize();
		double gridMinX = getGrid().getEnvelope().getMinX();
		double gridMinY = getGrid().getEnvelope().getMinY();
		// For example, with grid minX 10, cell size 5 and xIndex 2, the cell spans x from 20 to
		// 25, and neighbouring cells share edges.
		double minX = gridMinX + getXIndex() * cellSize;
		double maxX = gridMinX + (getXIndex() + 1) * cellSize;
		double minY = gridMinY + getYIndex() * cellSize;
		double maxY = gridMinY + (getYIndex() + 1) * cellSize;
		envelope = new Envelope(minX, maxX, minY, maxY);
	}
}
