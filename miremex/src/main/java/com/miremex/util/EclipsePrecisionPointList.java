package com.miremex.util;

import com.miremex.objectmodel.elements.geometry3d.GMath3D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionTranslatable;

import org.eclipse.draw2d.geometry.Geometry;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * An ordered list of points with double-precision coordinates.
 */
public class EclipsePrecisionPointList extends PointList implements GPrecisionTranslatable {

	private static final long serialVersionUID = 5200725658854945668L;

	/**
	 * List of x,y coordinates. The coordinates of vertex P sit in {x_p,y_p}={coords[2P],coords[2P+1]} 
	 */
	private double[] coords = new double[0];

	/**
	 * Cached bounds. Null means they must be recomputed from the points. Every mutator either
	 * clears this field or moves it along with the points.
	 */
	private PrecisionRectangle bounds;
	
	/**
	 * Number of points in use. coords may be longer than pointCount*2; values past that are spare
	 * capacity and are never read as points.
	 */
	private int pointCount = 0;

	public EclipsePrecisionPointList() {
	}
	
	/**
	 * Construct from an array of coordinates in which x and y are next to another.
	 */
	public EclipsePrecisionPointList(double[] coords) {
		// The given array itself becomes the backing store. An odd length drops the last value, so
		// 5 values give 2 points.
		this.coords = coords;
		this.pointCount = coords.length/2;
	}
	
	public EclipsePrecisionPointList(int capacity) {
		// Capacity is counted in points, so 4 reserves 8 doubles. The list still starts empty.
		this.coords = new double[capacity*2];
	}

	@Override
	public void addAll(PointList points) {
		// Room is reserved once, up front, so the bulk copy below cannot overrun the buffer.
		ensureCapacity(pointCount+points.size());
		if (!(points instanceof EclipsePrecisionPointList)) {
			for (int i=0; i<points.size(); i++)
				addPoint(points.getPoint(i));
		} else {
			if (points.size() > 0) {
		        // Only the first size()*2 values of the source buffer are points; its spare
		        // capacity is not copied.
		        System.arraycopy(((EclipsePrecisionPointList)points).coords, 0, coords, pointCount*2, points.size()*2);
				pointCount += points.size();
				bounds = null;
			}
		}
	}

	@Override
	public void addPoint(Point pt) {
		addPoint(pt.preciseX(), pt.preciseY());
	}

	@Override
	public void addPoint(int x, int y) {
		addPoint((double)x, (double)y);
	}

	/**
	 * Adds the point. 
	 * @param x , y
	 */
	public void addPoint(double x, double y) {
		bounds = null;
		final int ptIdx = pointCount*2;
		// Growing keeps existing values at the same positions, so ptIdx, computed before growing,
		// stays valid.
		ensureCapacity(pointCount+1);
		coords[ptIdx  ] = x;
		coords[ptIdx+1] = y;
		pointCount++;
	}

	/** Grows the coordinate buffer so that it holds at least the given number of points. */
	private void ensureCapacity(int capacity) {
		int includedCapacity = capacity*2;
		if (coords.length < includedCapacity) {
			final double[] swap = coords;
			// This at least doubles the used length: 10 points needing room for 11 get 40 doubles
			// (20 points), not 22. Only the used part is copied.
			coords = new double[Math.max(includedCapacity, pointCount*4)];
			System.arraycopy(swap, 0, coords, 0, pointCount*2);
		}
	}

	/** @see #getPreciseBounds() */
	@Override
	public Rectangle getBounds() {
		return getPreciseBounds();
	}

	/**
	 * The bounds are computed lazily and cached, and the cached instance itself is returned. An
	 * empty list yields a default PrecisionRectangle.
	 */
	public PrecisionRectangle getPreciseBounds() {
		if (bounds != null)
			return bounds;
		bounds = new PrecisionRectangle();
		if (pointCount > 0) {
			bounds.setLocation(getPoint(0));
			for (int i = 1; i < pointCount; i++)
				bounds.union(getPoint(i));
		}
		return bounds;
	}

	@Override
	public PointList getCopy() {
		return getPreciseCopy();
	}

	public EclipsePrecisionPointList getPreciseCopy() {
		EclipsePrecisionPointList copyPoints = new EclipsePrecisionPointList(pointCount);
		// Copy all info over. Assume no invalidation since this is a copy
        System.arraycopy(coords, 0, copyPoints.coords, 0, pointCount*2);
        copyPoints.pointCount = this.pointCount;
		// The cached bounds are copied rather than shared, since translate and transpose change
		// them in place.
		copyPoints.bounds = bounds == null ? null : bounds.getPreciseCopy();
		return copyPoints;
	}

	/** @see #getPrecisePoint(int) */
	@Override
	public Point getFirstPoint() {
		return getPreciseFirstPoint();
	}

	/** @see #getPrecisePoint(int) */
	public PrecisionPoint getPreciseFirstPoint() {
		return getPrecisePoint(0);
	}

	/** @see #getPrecisePoint(int) */
	@Override
	public PrecisionPoint getLastPoint() {
		return getPreciseLastPoint();
	}

	/** @see #getPrecisePoint(int) */
	public PrecisionPoint getPreciseLastPoint() {
		// On an empty list this asks for index -1 and throws IndexOutOfBoundsException.
		return getPrecisePoint(pointCount-1);
	}

	@Override
	public Point getMidpoint() {
		return getPreciseMidpoint();
	}

	public PrecisionPoint getPreciseMidpoint() {
		// An even count has no middle vertex, so the two middle points are averaged: with 4
		// points, (p1 + p2) * 0.5. An empty list throws.
		if (size() % 2 == 0)
			return (PrecisionPoint)((PrecisionPoint)getPrecisePoint(size() / 2 - 1).getTranslated(getPoint(size() / 2))).scale(0.5);
		else
			return getPrecisePoint(size() / 2);
	}
	
	/** @see #getPrecisePoint(int) */
	@Override
	public Point getPoint(int index) {
		return getPrecisePoint(index);
	}

	/**
	 * @see #getPoint(Point, int)
	 */
	public PrecisionPoint getPrecisePoint(int index) {
		if (index < 0 || index >= pointCount)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + pointCount); 
		
		int ptIdx = 2*index;
		return new PrecisionPoint(coords[ptIdx], coords[ptIdx+1]);
	}

	/**
	 * @see #getPrecisePoint(int)
	 */
	@Override
	public Point getPoint(Point p, int index) {
		// A PrecisionPoint receives the exact doubles. Any other Point is set from a
		// PrecisionPoint.
		if (p instanceof PrecisionPoint)
			return getPoint((PrecisionPoint) p, index);
		else
			return p.setLocation(getPoint(index));
	}

	public PrecisionPoint getPoint(PrecisionPoint pt, int index) {
		if (index < 0 || index >= pointCount)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + pointCount); 
		
		int ptIdx = 2*index;
		pt.setPreciseX(coords[ptIdx]);
		pt.setPreciseY(coords[ptIdx+1]);
		return pt;
	}

	/**
	 * Alias of {@link #getPoint(PrecisionPoint, int)}.
	 */
	public PrecisionPoint getPrecisePoint(PrecisionPoint pt, int index) {
		return getPoint(pt, index);
	}

	/** @see #addPoint(int, int) */
	@Override
	public void insertPoint(Point point, int index) {
		// The cache survives only if the new point already lies inside it.
		if (bounds != null && !bounds.contains(point))
			bounds = null;
		
		// index == pointCount is allowed and appends the point at the end.
		if (index > pointCount || index < 0)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + pointCount); 
		
		int insertAt = index*2;
		final int cnt = this.coords.length;
		final double[] swap = this.coords;
		// Every insert reallocates and grows the buffer by exactly one point. Spare capacity is
		// shifted along too.
		this.coords = new double[cnt+2];
		System.arraycopy(swap, 0, this.coords, 0, insertAt);
        System.arraycopy(swap, insertAt, coords, insertAt+2, cnt-insertAt);
        this.coords[insertAt  ] = point.preciseX();
        this.coords[insertAt+1] = point.preciseY();
        pointCount++;
	}


	/** @see org.eclipse.draw2d.geometry.PointList#intersects(org.eclipse.draw2d.geometry.Rectangle) */
	@Override
	public boolean intersects(Rectangle bounds) {
		if (bounds.isEmpty())
			return false;
		
		// One vertex inside the rectangle is enough. Otherwise each segment is tested against both
		// diagonals of the rectangle, with coordinates truncated to int.
		for (int i = 0; i < pointCount*2; i+=2)
			if (bounds.contains(new PrecisionPoint(coords[i], coords[i+1])))
				return true;
		
		int boundsX = bounds.x;
		int boundsY = bounds.y;
		int boundsRX = bounds.x + bounds.width - 1;
		int boundsBY = bounds.y + bounds.height - 1;
		int boundsRY = bounds.x + bounds.width - 1;
		int boundsBX = bounds.y;
		int boundsLX = bounds.x;
		int boundsTY = bounds.y + bounds.height - 1;
		for (int i = 0; i < (pointCount-1)*2; i+=2) {
			if (Geometry.linesIntersect(boundsX, boundsY, boundsRX, boundsBY, (int)coords[i], (int)coords[i+1], (int)coords[i+2], (int)coords[i+3])) 
				return true;
			if (Geometry.linesIntersect(boundsRY, boundsBX, boundsLX, boundsTY, (int)coords[i], (int)coords[i+1], (int)coords[i+2], (int)coords[i+3])) 
				return true;
		}
		return false;
	}

	/**
	 * @see PointList#performScale(double)
	 */
	@Override
	public void performScale(double factor) {
		for (int i=0; i<coords.length; i++)
			coords[i] = factor * coords[i];
		bounds = null;
	}

	/** @see org.eclipse.draw2d.geometry.PointList#performTranslate(int, int) */
	@Override
	public void performTranslate(int dx, int dy) {
		for (int i = 0; i < pointCount*2; i+=2) {
			coords[i + 0] += dx;
			coords[i + 1] += dy; 
		}
		// A translation moves the bounds exactly, so the cache is shifted instead of dropped.
		if (bounds != null)
			bounds.translate(dx, dy);
	}

	/** @see #performTranslate(int, int) */
	public void performTranslate(double dx, double dy) {
		for (int i = 0; i < pointCount*2; i+=2) {
			coords[i + 0] += dx;
			coords[i + 1] += dy; 
		}
		if (bounds != null)
			bounds.translate(new PrecisionPoint(dx, dy));
	}

	/** @see org.eclipse.draw2d.geometry.PointList#removeAllPoints() */
	@Override
	public void removeAllPoints() {
		bounds = null;
		// The buffer is kept for reuse; only the count drops.
		pointCount = 0;
	}

	/** @see #removePrecisePoint(int) */
	@Override
	public Point removePoint(int index) {
		return removePrecisePoint(index);
	}
	
	/** @see #addPoint(int, int) */
	public PrecisionPoint removePrecisePoint(int index) {
		bounds = null;
		if (index < 0 || index >= pointCount)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + pointCount); 

		int ptIdx = 2*index;
		PrecisionPoint removed = new PrecisionPoint(coords[ptIdx], coords[ptIdx+1]);
		if (ptIdx != pointCount*2-2) 
			System.arraycopy(coords, ptIdx+2, coords, ptIdx, pointCount*2-ptIdx-2);
		pointCount--;
		return removed;
	}
	
	/** @see org.eclipse.draw2d.geometry.PointList#reverse() */
	@Override
	public void reverse() {
		// i walks forward from the first point and j back from the last, one point (two doubles)
		// per step, and they meet in the middle. With 4 points, 0 swaps with 3 and 1 swaps with 2.
		// Order does not affect the bounds.
		for (int i=0, j=pointCount*2-2; i<pointCount; i+=2, j-=2) {
			double swap;
			swap = coords[i];
			coords[i] = coords[j];
			coords[j] = swap;
			swap = coords[i+1];
			coords[i+1] = coords[j+1];
			coords[j+1] = swap;
		}
	}

	@Override
	public void setPoint(Point pt, int index) { 
		if (index < 0 || index >= pointCount)
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + pointCount); 		
		
		if (bounds != null && !bounds.contains(pt))
			bounds = null;
		coords[index*2  ] = pt.preciseX();
		coords[index*2+1] = pt.preciseY();
	}

	/** @see org.eclipse.draw2d.geometry.PointList#setSize(int) */
	@Override
	public void setSize(int size) {
		// Shrinking only lowers the count. Otherwise a buffer of exactly size*2 is allocated and
		// all old values are copied into it.
		if (this.coords.length > size*2)
			this.pointCount = size; // should clean the tail of the referenced array?
		else {
			final double[] swap = this.coords;
			this.coords = new double[size*2];
			System.arraycopy(swap, 0, coords, 0, swap.length);
			this.pointCount = size;
		}
	}

	/** @see org.eclipse.draw2d.geometry.PointList#size() */
	@Override
	public int size() {
		return pointCount;
	}

	/**
	 * @see PointList#toIntArray() 
	 */
	@Override
	public int[] toIntArray() {
		int[] iArray = new int[pointCount*2];
		for (int i=0; i<pointCount*2; i++)
			iArray[i] = GMath3D.doubleToInteger(coords[i]);
		return iArray;
	}
	
	/**
	 * @return the list of x,y coordinates. The coordinates of point i sit in {coords[2i],coords[2i+1]}
	 * NOTE that this is NOT a copy: the backing array is trimmed to the point count and returned itself.
	 */
	public double[] toDoubleArray() {
		// With 3 points in a 10-double buffer, a new 6-double array replaces the buffer and is
		// returned. Later edits to this list write into that array until it is reallocated.
		if (coords.length != pointCount*2) {
			final double[] swap = coords;
			coords = new double[pointCount*2];
			System.arraycopy(swap, 0, coords, 0, pointCount*2);
		}
		return coords;
	}

	/**
	 * Translates this point list by the given <code>PrecisionPoint</code>.
	 */
	public final void translate(PrecisionPoint t) {
		translate(t.preciseX(), t.preciseY());
	}

	/**
	 * Translates this point list by the addition of the given x and y to each
	 * point in the list.
	 */
	@Override
	public void translate(int x, int y) {
		translate((double)x, (double)y);
	}

	/**
	 * Translates this point list by the addition of the given x and y to each
	 * point in the list.
	 */
	public void translate(double x, double y) {
		// A zero shift changes nothing, so the method returns early.
		if (x == 0 && y == 0)
			return;
		
		if (bounds != null) 
			bounds.translate(new PrecisionPoint(x, y));
		for (int i=0; i < pointCount*2; i+=2) {
			coords[i  ] += x;
			coords[i+1] += y;
		}
	}

	/** @see org.eclipse.draw2d.geometry.PointList#transpose() */
	@Override
	public void transpose() {
		// Swapping x and y of every point swaps the bounds the same way, so the cache is
		// transposed rather than dropped.
		if (bounds != null)
			bounds.transpose();
		
		for (int i = 0; i < pointCount*2; i+=2) {
			double temp = coords[i];
			coords[i  ] = coords[i+1];
			coords[i+1] = temp;
		}
	}
}
