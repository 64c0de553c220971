/*
 * Does the reverse wrapping: a GPrecisionPointList is shown to draw2d code as an
 * EclipsePrecisionPointList. Double-precision calls go to wrappedPointList, and results are turned
 * back into draw2d PrecisionPoint or PrecisionRectangle through EclipseGeometry.fromPoint and
 * fromRectangle. Integer-level calls go to a PointListReverseProxy over the same wrapped list, so
 * both paths change one set of points. One GPrecisionPoint per instance serves as the read buffer
 * for indexed reads.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;

public class PrecisionPointListReverseProxy extends EclipsePrecisionPointList{

	private static final long serialVersionUID = -1688682873720785626L;
	
		
	/**
	 * The read buffer passed to wrappedPointList.getPoint; callers always get a separate
	 * PrecisionPoint, never this object.
	 */
	private final GPrecisionPoint scratchPoint = EclipseGeometry.newOMPrecisionPoint();
	
	private final PointListReverseProxy reversePointList;
	private final GPrecisionPointList<?> wrappedPointList;
	
	public PrecisionPointListReverseProxy(GPrecisionPointList<?> wrappedPointList) {
		this.wrappedPointList = wrappedPointList;
		// Built over the same wrapped list, so integer and double edits stay in step.
		this.reversePointList = new PointListReverseProxy(wrappedPointList);
	}
	
	@Override
	public void addPoint(double x, double y) {
		this.wrappedPointList.addPoint(x, y);
	}

	@Override
	public PrecisionRectangle getPreciseBounds() {
		// Class.cast throws ClassCastException unless fromRectangle yields a PrecisionRectangle.
		return PrecisionRectangle.class.cast( EclipseGeometry.fromRectangle(this.wrappedPointList.getPreciseBounds()) );		
	}
	
	@Override
	public PrecisionPoint getLastPoint() {		
		return EclipseGeometry.fromPoint(new PrecisionPoint(), wrappedPointList.getLastPoint());
	}
	
	@Override
	public PrecisionPoint getPrecisePoint(int index) {
		// Allocates a new PrecisionPoint on each call; the index goes unchanged to the wrapped
		// list.
		return EclipseGeometry.fromPoint( new PrecisionPoint(), wrappedPointList.getPoint(scratchPoint, index) );
	}
	

	@Override
	public PrecisionPoint getPoint(PrecisionPoint location, int index) {
		// The PrecisionPoint overload fills the caller's location through
		// getPrecisePoint(location, index) instead of allocating.
		return getPrecisePoint(location, index);
	}
	

	
	@Override
	public PrecisionPoint getPrecisePoint(PrecisionPoint location, int index) {
		return EclipseGeometry.fromPoint(location, wrappedPointList.getPoint(scratchPoint, index));
	}

	@Override
	public void performTranslate(double dx, double dy) {						
		this.wrappedPointList.performTranslate(dx, dy);
	}


	@Override
	public double[] toDoubleArray() {		
		return this.wrappedPointList.toDoubleArray();
	}

	@Override
	public int[] toIntArray() {
		return this.reversePointList.toIntArray();
	}

	@Override
	public void translate(double dx, double dy) {
		this.wrappedPointList.translate(dx, dy);		
	}

	@Override
	public PrecisionPoint getFirstPoint() {		
		// Uses getFirstPoint2D because that method returns the point as an OMPoint2D.
		return EclipseGeometry.fromPoint( new PrecisionPoint(), this.wrappedPointList.getFirstPoint2D() );		
	}


	
	//////////////////////  PointListProxy delegates /////////////////////////////


	@Override
	public void addAll(PointList otherPointList) {
		this.reversePointList.addAll(otherPointList);
	}


	@Override
	public void addPoint(Point pt) {
		this.reversePointList.addPoint(pt);
	}


	@Override
	public void addPoint(int x, int y) {
		this.reversePointList.addPoint(x, y);
	}


	@Override
	public Rectangle getBounds() {		
		return this.reversePointList.getBounds();
	}


	@Override
	public PointList getCopy() {		
		return this.reversePointList.getCopy();
	}


	@Override
	public boolean equals(Object obj) {		
		// When obj is another instance of this class, its inner reversePointList is compared
		// instead, so two reverse proxies are equal when their inner proxies are equal.
		return obj == this || this.reversePointList.equals(obj instanceof PrecisionPointListReverseProxy ? ((PrecisionPointListReverseProxy) obj).reversePointList : obj);
	}


	@Override
	public Point getMidpoint() {		
		return this.reversePointList.getMidpoint();
	}


	@Override
	public Point getPoint(int index) {
		return this.reversePointList.getPoint(index);
	}


	@Override
	public Point getPoint(Point location, int index) {
		return this.reversePointList.getPoint(location, index);
	}


	@Override
	public void insertPoint(Point pt, int index) {
		this.reversePointList.insertPoint(pt, index);
	}


	@Override
	public boolean intersects(Rectangle rect) {		
		return this.reversePointList.intersects(rect);
	}


	@Override
	public void performScale(double scale) {
		this.reversePointList.performScale(scale);
	}


	@Override
	public void performTranslate(int x, int y) {
		this.reversePointList.performTranslate(x, y);
	}


	@Override
	public void removeAllPoints() {
		this.reversePointList.removeAllPoints();
	}


	@Override
	public PrecisionPoint removePoint(int index) {
		// Removes through removePrecisePoint rather than the integer proxy, so the returned point
		// keeps its double coordinates.
		return EclipseGeometry.fromPoint(new PrecisionPoint(), this.wrappedPointList.removePrecisePoint(index));
	}


	@Override
	public void reverse() {
		this.reversePointList.reverse();
	}


	@Override
	public String toString() {		
		return this.reversePointList.toString();
	}


	@Override
	public void setPoint(Point pt, int index) {
		this.reversePointList.setPoint(pt, index);
	}


	@Override
	public void setSize(int size) {
		this.reversePointList.setSize(size);
	}


	@Override
	public int size() {		
		return this.reversePointList.size();
	}


	public int[] fromIntArray() {
		// Returns the same array as toIntArray.
		return this.reversePointList.toIntArray();
	}


	@Override
	public void translate(int x, int y) {
		this.reversePointList.translate(x, y);
	}


	@Override
	public void transpose() {
		this.reversePointList.transpose();
	}

	@Override
	public boolean polygonContainsPoint(int x, int y) {		
		return this.reversePointList.polygonContainsPoint(x, y);
	}


	@Override
	public boolean polylineContainsPoint(int x, int y, int threshold) {		
		return this.reversePointList.polylineContainsPoint(x, y, threshold);
	}

}
