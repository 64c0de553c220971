/*
 * Presents an Eclipse draw2d double-precision point list as a GPrecisionPointList of OMPoint2D, so
 * code written against the G geometry types can read and edit the Eclipse list. Double-precision
 * calls go straight to eclipsePointList, and their Eclipse results are turned into G types through
 * EclipseGeometry.toPoint or toRectangle. Integer-level calls are forwarded to a PointListProxy
 * built over the same Eclipse list, so edits from either path act on one shared set of points.
 * Indexed reads reuse one Eclipse point held by the instance as a read buffer.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.GPrecisionRectangle;
import com.miremex.objectmodel.elements.geometry.GRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint2D;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PrecisionPointListProxy extends GPrecisionPointList<OMPoint2D>{

	private static final long serialVersionUID = -1688682873720785626L;
	
	/**
	 * One buffer per instance, handed to eclipsePointList.getPoint on every indexed read so no
	 * Eclipse point is allocated per call; the G point returned is always a separate object,
	 * either a new GPrecisionPoint or the caller's location.
	 */
	private final PrecisionPoint scratchPoint = EclipseGeometry.newEPrecisionPoint();
	
	/**
	 * Wraps the same eclipsePointList, so integer edits made through it and double edits made
	 * directly are seen by both.
	 */
	private final PointListProxy pointListProxy;
	private final EclipsePrecisionPointList eclipsePointList;
	
	
	
	public PrecisionPointListProxy(EclipsePrecisionPointList eclipsePointList) {
		this.eclipsePointList = eclipsePointList;
		this.pointListProxy = new PointListProxy( eclipsePointList );
	}
	
	
	@Override
	public void addPoint(double x, double y) {
		eclipsePointList.addPoint(x, y);				
	}

	@Override
	public GPrecisionRectangle getPreciseBounds() {				
		// Class.cast throws ClassCastException if EclipseGeometry.toRectangle returns something
		// other than a GPrecisionRectangle.
		return GPrecisionRectangle.class.cast( EclipseGeometry.toRectangle(eclipsePointList.getPreciseBounds()) );
	}

	public GPrecisionPointList getPreciseCopy() {		
		// As with getPreciseBounds, the cast fails with ClassCastException unless toPointList
		// yields a GPrecisionPointList.
		return GPrecisionPointList.class.cast( EclipseGeometry.toPointList(eclipsePointList) );
	}

	public GPrecisionPoint getPreciseFirstPoint() {
		// Each call builds a new GPrecisionPoint, so the caller may keep or change the result
		// without touching the list.
		return EclipseGeometry.toPoint(new GPrecisionPoint(), eclipsePointList.getFirstPoint());		
	}

	@Override
	public GPrecisionPoint getLastPoint() {		
		// Gives the same result as getPreciseLastPoint.
		return EclipseGeometry.toPoint(new GPrecisionPoint(), eclipsePointList.getLastPoint());
	}
	
	
	public GPrecisionPoint getPreciseLastPoint() {
		return EclipseGeometry.toPoint(new GPrecisionPoint(), eclipsePointList.getLastPoint());
	}

	public GPrecisionPoint getPreciseMidpoint() {
		return EclipseGeometry.toPoint(new GPrecisionPoint(), eclipsePointList.getMidpoint());
	}

	public GPrecisionPoint getPrecisePoint(int index) {
		// The index goes unchanged to the Eclipse list, so an out-of-range index behaves as
		// eclipsePointList.getPoint does.
		return EclipseGeometry.toPoint(new GPrecisionPoint(), eclipsePointList.getPoint(scratchPoint, index));
	}
	
	@Override
	public GPrecisionPoint getPoint(GPrecisionPoint location, int index) {
		// This overload fills the caller's location instead of allocating, by routing to
		// getPrecisePoint(location, index).
		return getPrecisePoint(location, index);
	}
	

	public GPrecisionPoint getPrecisePoint(GPrecisionPoint location, int index) {
		return EclipseGeometry.toPoint(location, eclipsePointList.getPoint(scratchPoint, index));
	}

	@Override
	public void performTranslate(double dx, double dy) {
		eclipsePointList.performTranslate(dx, dy);	
	}

	@Override
	public GPrecisionPoint removePrecisePoint(int index) {
		return EclipseGeometry.toPoint(new GPrecisionPoint(), eclipsePointList.removePoint(index));
	}

	@Override
	public double[] toDoubleArray() {		
		return eclipsePointList.toDoubleArray();
	}

	@Override
	public void translate(double dx, double dy) {
		eclipsePointList.translate(dx, dy);				
	}

	@Override
	public OMPoint2D getFirstPoint2D() {	
		// The GPrecisionPoint is returned in its OMPoint2D role.
		return EclipseGeometry.toPoint(new GPrecisionPoint(), eclipsePointList.getFirstPoint());
	}


	public OMPoint2D getPoint2D(int index) {
		return EclipseGeometry.toPoint(new GPrecisionPoint(), eclipsePointList.getPoint(scratchPoint, index));
	}


	
	//////////////////////  PointListProxy delegates /////////////////////////////
	@Override
	public OMPoint get(OMPoint p, int i) {
		// Fills the caller's p from the scratch buffer, so no new point is allocated.
		return EclipseGeometry.toPoint(p, eclipsePointList.getPoint(scratchPoint, i));
	}



	@Override
	public void addAll(GPointList otherPointList) {
		// From here on, calls go through pointListProxy, which works in integer G types rather
		// than precise ones.
		this.pointListProxy.addAll(otherPointList);
	}


	@Override
	public void addPoint(OMPoint pt) {
		this.pointListProxy.addPoint(pt);
	}


	@Override
	public void addPoint(int x, int y) {
		this.pointListProxy.addPoint(x, y);
	}


	@Override
	public GRectangle getBounds() {		
		return this.pointListProxy.getBounds();
	}


	@Override
	public GPointList getCopy() {		
		return this.pointListProxy.getCopy();
	}


	@Override
	public boolean equals(Object obj) {		
		// obj reaches pointListProxy.equals unchanged, so apart from identity the result depends
		// wholly on how PointListProxy compares against obj.
		return obj == this || this.pointListProxy.equals(obj);
	}


	@Override
	public GPoint getMidpoint() {		
		return this.pointListProxy.getMidpoint();
	}


	@Override
	public GPoint getPoint(int index) {
		// Returns a GPoint through the integer proxy, unlike getPrecisePoint, which reads the
		// Eclipse list directly.
		return this.pointListProxy.getPoint(index);
	}


	@Override
	public GPoint getPoint(GPoint location, int index) {
		return this.pointListProxy.getPoint(location, index);
	}


	@Override
	public void insertPoint(OMPoint pt, int index) {
		this.pointListProxy.insertPoint(pt, index);
	}


	@Override
	public boolean intersects(GRectangle rect) {		
		return this.pointListProxy.intersects(rect);
	}


	@Override
	public void performScale(double scale) {
		this.pointListProxy.performScale(scale);
	}


	@Override
	public void performTranslate(int x, int y) {
		this.pointListProxy.performTranslate(x, y);
	}


	@Override
	public void removeAllPoints() {
		this.pointListProxy.removeAllPoints();
	}


	@Override
	public GPoint removePoint(int index) {
		// The removed point comes back as a GPoint through the integer proxy; removePrecisePoint
		// removes directly from the Eclipse list and returns a GPrecisionPoint.
		return this.pointListProxy.removePoint(index);
	}


	@Override
	public void reverse() {
		this.pointListProxy.reverse();
	}


	@Override
	public String toString() {		
		return this.pointListProxy.toString();
	}


	@Override
	public void setPoint(OMPoint pt, int index) {
		this.pointListProxy.setPoint(pt, index);
	}


	@Override
	public void setSize(int size) {
		this.pointListProxy.setSize(size);
	}


	@Override
	public int size() {		
		return this.pointListProxy.size();
	}


	@Override
	public int[] toIntArray() {
		return this.pointListProxy.toIntArray();
	}


	@Override
	public void translate(int x, int y) {
		this.pointListProxy.translate(x, y);
	}


	@Override
	public void transpose() {
		this.pointListProxy.transpose();
	}


	@Override
	public boolean polygonContainsPoint(int x, int y) {		
		return this.pointListProxy.polygonContainsPoint(x, y);
	}


	@Override
	public boolean polylineContainsPoint(int x, int y, int threshold) {		
		return this.pointListProxy.polylineContainsPoint(x, y, threshold);
	}

}
