package com.miremex.libraries.modules.core;

import com.miremex.engine.Point;

import java.util.Iterator;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/**
 * Grid with rectangular discrete cells covering continuous space area
 * @param <T> - type of cell
 */
public abstract class AbstractSpaceGrid<T extends AbstractSpaceGridCell> extends AbstractDiscreteGrid<T>  {

	private static final long serialVersionUID = 1L;

	private final double cellSize;
	private Envelope envelope;
	private Geometry boundingGeometry;

	public AbstractSpaceGrid(Envelope envelope, double cellSize) {
		this(envelope.getMinX(), envelope.getMaxX(), envelope.getMinY(), envelope.getMaxY(), cellSize);
	}

	public AbstractSpaceGrid(double minX, double maxX, double minY, double maxY, double cellSize) {
		// Cell counts round up so the whole area is covered. Width 25 with cellSize 10 gives 3
		// columns.
		super(countX(minX, maxX, cellSize), countY(minY, maxY, cellSize));
		this.cellSize = cellSize;
		// The max bounds are widened to a whole number of cells, so the stored envelope spans 30
		// in that example, not 25.
		maxX = minX + getXCount() * cellSize;
		maxY = minY + getYCount() * cellSize;
		this.envelope = new Envelope(minX, maxX, minY, maxY);
	}

	public Envelope getEnvelope() {
		return envelope;
	}

	public Geometry getBoundingGeometry() {
		// Built once on first use. The envelope field is not reassigned after construction.
		if (boundingGeometry == null) {
			boundingGeometry = JTSUtils.FACTORY.toGeometry(envelope);
		}
		return boundingGeometry;
	}

	public double getCellSize() {
		return cellSize;
	}

	public T getCell(Point p) {
		return getCell(p.x, p.y);
	}

	public T getCell(double x, double y) {
		return getCell(getXIndex(x), getYIndex(y));
	}

	/**
	 * Must be re-calculated with respect to minX
	 * @param x
	 * @return
	 */
	public final int getXIndex(double x) {
		// floor rather than a cast, so points below minX get negative indices, which getCell turns
		// into null. x = minX - 0.5 gives -1, where a cast would give 0.
		return (int) Math.floor((x - envelope.getMinX()) / cellSize);
	}

	/**
	 * Must be re-calculated with respect to minY
	 * @param y
	 * @return
	 */
	public final int getYIndex(double y) {
		return (int) Math.floor((y - envelope.getMinY()) / cellSize);
	}

	/**
	 * Set of cells may not form a circle because it depends on topology
	 * @param center
	 * @param radius
	 * @return cells that intersect with circle (non-uniform topology)
	 */
	public Iterator<T> getCellsInSpaceRadius(Point center, double radius) {
		int xIndex = getXIndex(center.x);
		int yIndex = getYIndex(center.y);
		// The radius in cells rounds up. Radius 15 with cellSize 10 gives 2.
		int rCells = (int) Math.ceil(radius / cellSize);
		return getCellsInDiscreteRadius(xIndex, yIndex, rCells);
	}

	/**
	 * @param minX
	 * @param minY
	 * @param maxX
	 * @param maxY
	 * @return cells that intersect with given rectangle (non-uniform topology)
	 */
	public Iterator<T> getCellsInSpaceRectangle(double minX, double minY, double maxX, double maxY) {
		// A coordinate exactly on the max bound maps one past the last cell and is clamped back
		// here.
		int minXIndex = Math.max(0, getXIndex(minX));
		int minYIndex = Math.max(0, getYIndex(minY));
		int maxXIndex = Math.min(getXCount() - 1, getXIndex(maxX));
		int maxYIndex = Math.min(getYCount() - 1, getYIndex(maxY));
		return getCellsInDiscreteRectangle(minXIndex, minYIndex, maxXIndex, maxYIndex);
	}

	private static int countX(double minX, double maxX, double cellSize) {
		return (int) Math.ceil((maxX - minX) / cellSize);
	}

	private static int countY(double minY, double maxY, double cellSize) {
		return (int) Math.ceil((maxY - minY) / cellSize);
	}

}
