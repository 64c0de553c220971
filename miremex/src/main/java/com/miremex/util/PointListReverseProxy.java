/*
 * Presents a GPointList as a Draw2D PointList, the mirror of PointListProxy. Each overridden
 * PointList method forwards to the wrapped list, and EclipseGeometry converts Draw2D points and
 * rectangles to the object-model types on the way in and back on the way out. Incoming points for
 * addPoint, insertPoint and setPoint, and reads by index, all go through the one GPrecisionPoint
 * scratchPoint. Bounds, copies and endpoints are computed by the delegate on each call and then
 * converted, and nothing is cached here.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GPrecisionPoint;
import com.miremex.objectmodel.elements.geometry.OMPoint;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Delegates methods to a {@link com.miremex.objectmodel.elements.geometry.GPointList}.
 */
public class PointListReverseProxy  extends PointList {
	
	private static final long serialVersionUID = -3034836861283572862L;
	private final GPointList delegate;
	/**
	 * Reused for converting points passed to and read from the delegate.
	 */
	private final GPrecisionPoint scratchPoint = EclipseGeometry.newOMPrecisionPoint(); 
	
	/**
	 * Held by reference, so the Draw2D view and the GPointList share the same data.
	 */
	public PointListReverseProxy( GPointList delegate ){
		this.delegate = delegate;	
	}
	

	@Override
	public void addAll( final PointList pList ){
		// The incoming Draw2D list is converted with EclipseGeometry.toPointList and cast to
		// GPointList; a ClassCastException follows if the conversion yields another type.
		delegate.addAll((GPointList) EclipseGeometry.toPointList(pList));
	}


	@Override
	public void addPoint( final Point pt ){
		delegate.addPoint(EclipseGeometry.toPoint(scratchPoint,pt));
	}


	@Override
	public void addPoint( final int x, final int y ){
		delegate.addPoint( x, y );
	}


	@Override
	public Rectangle getBounds() {
		return EclipseGeometry.fromRectangle(delegate.getBounds());
	}


	@Override
	public PointList getCopy(){
		// The copy comes from converting the delegate with EclipseGeometry.fromPointList.
		return EclipseGeometry.fromPointList(delegate);
	}


	@Override
	public Point getFirstPoint(){
		return EclipseGeometry.fromPoint(delegate.getFirstPoint());
	}


	@Override
	public Point getLastPoint(){
		return EclipseGeometry.fromPoint(delegate.getLastPoint());
	}

	@Override
	public boolean equals( final Object o ){
		// A proxy is equal to itself; another reverse proxy is compared by its list, and any other
		// o is passed on unchanged to the delegate's own comparison.
		return o == this || delegate.equals( o instanceof PointListReverseProxy ? ((PointListReverseProxy) o).delegate : o );
	}


	@Override
	public Point getMidpoint(){
		return EclipseGeometry.fromPoint(delegate.getMidpoint());
	}

	
	@Override
	public Point getPoint( final int i ) {
		// The delegate fills scratchPoint with point i, and EclipseGeometry.fromPoint converts the
		// result, so the valid index range is whatever the delegate accepts.
		return EclipseGeometry.fromPoint(delegate.getPoint(scratchPoint,  i ));
	}


	@Override
	public Point getPoint( final Point p, final int i ) {
		// Unlike the int-index overload, this one puts the converted coordinates into the caller's
		// p.
		return EclipseGeometry.fromPoint(p, delegate.getPoint(scratchPoint,  i ));
	}


	@Override
	public void insertPoint( final Point pt, final int index ) {
		delegate.insertPoint(EclipseGeometry.toPoint(scratchPoint,pt), index );
	}


	@Override
	public boolean intersects( final Rectangle rectangle ){
		return delegate.intersects(EclipseGeometry.toRectangle(rectangle) );
	}


	@Override
	public void performScale( final double factor ){
		delegate.performScale( factor );
	}


	@Override
	public void performTranslate( final int dx, final int dy ){
		delegate.performTranslate( dx, dy );
	}


	@Override
	public void removeAllPoints(){
		delegate.removeAllPoints();
	}


	@Override
	public Point removePoint( final int i ) {
		// The removed point is converted into a new Point instead of a shared one.
		return EclipseGeometry.fromPoint(new Point(),delegate.removePoint(i));
	}


	@Override
	public void reverse(){
		delegate.reverse();
	}


	@Override
	public String toString(){
		return delegate.toString();
	}


	@Override
	public void setPoint( final Point pt, final int i ) {
		delegate.setPoint(EclipseGeometry.toPoint(scratchPoint,pt), i );
	}


	@Override
	public void setSize( final int newSize ){
		delegate.setSize( newSize );
	}


	@Override
	public int size(){
		return delegate.size();
	}


	@Override
	public int[] toIntArray(){
		return delegate.toIntArray();
	}


	@Override
	public void translate( final int x, final int y ){
		// Integer offsets reach the delegate's translate unchanged, without conversion.
		delegate.translate( x, y );
	}


	@Override
	public void transpose(){
		delegate.transpose();
	}


	@Override
	public boolean polygonContainsPoint( final int x, final int y ){
		return delegate.polygonContainsPoint( x, y );
	}


	@Override
	public boolean polylineContainsPoint( final int x, final int y, final int proximity ){
		return delegate.polylineContainsPoint( x, y, proximity );
	}

}
