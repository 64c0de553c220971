/*
 * Adapts a Draw2D PointList to the GPointList<OMPoint> type by forwarding each overridden
 * operation to the wrapped list. Points and rectangles cross between the two type families through
 * EclipseGeometry conversions. Points coming in and points read by index both pass through the
 * single scratchPoint. Size, scaling, translation, reversal, transposition and containment calls
 * are forwarded unchanged.
 */
package com.miremex.util;

import com.miremex.objectmodel.elements.geometry.GPoint;
import com.miremex.objectmodel.elements.geometry.GPointList;
import com.miremex.objectmodel.elements.geometry.GRectangle;
import com.miremex.objectmodel.elements.geometry.OMPoint;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Delegates methods to a {@link org.eclipse.draw2d.geometry.PointList}.
 */
public class PointListProxy  extends GPointList<OMPoint> {
	
	private static final long serialVersionUID = -3034836861283572862L;
	private final PointList delegate;
	/**
	 * Reused for converting points passed to and read from the delegate.
	 */
	private final Point scratchPoint = EclipseGeometry.newEPrecisionPoint(); 
	
	/**
	 * The list is kept by reference, so changes through the proxy act on it and outside changes
	 * show through; a null delegate is stored and fails only on the first forwarded call.
	 */
	public PointListProxy( PointList delegate ){
		this.delegate = delegate;	
	}
	

	@Override
	public void addAll( final GPointList pList ){
		delegate.addAll(EclipseGeometry.fromPointList(pList));
	}


	@Override
	public void addPoint( final OMPoint pt ){
		// The OMPoint goes through EclipseGeometry.fromPoint with scratchPoint as the target
		// before the delegate sees it; insertPoint and setPoint follow the same path.
		delegate.addPoint(EclipseGeometry.fromPoint(scratchPoint,pt));
	}


	@Override
	public void addPoint( final int x, final int y ){
		delegate.addPoint( x, y );
	}


	@Override
	public GRectangle getBounds() {
		return EclipseGeometry.toRectangle(delegate.getBounds());
	}


	@Override
	public GPointList getCopy(){
		// The copy is built by converting the whole delegate with EclipseGeometry.toPointList and
		// casting to GPointList; a ClassCastException follows if that conversion yields another
		// type.
		return (GPointList) EclipseGeometry.toPointList(delegate);
	}


	@Override
	public OMPoint getFirstPoint(){
		return EclipseGeometry.toPoint(delegate.getFirstPoint());
	}


	@Override
	public GPoint getLastPoint(){
		return EclipseGeometry.toPoint(delegate.getLastPoint());
	}

	@Override
	public boolean equals( final Object o ){
		// A proxy is equal to itself; any other o is passed on unchanged to the delegate's own
		// comparison.
		return o == this || delegate.equals( o );
	}


	@Override
	public GPoint getMidpoint(){
		return EclipseGeometry.toPoint(delegate.getMidpoint());
	}

	
	@Override
	public GPoint getPoint( final int i ) {
		// The delegate writes point i into scratchPoint, and EclipseGeometry.toPoint converts it;
		// an index outside 0..size-1 is handled by the delegate's getPoint.
		return EclipseGeometry.toPoint(delegate.getPoint(scratchPoint,  i ));
	}


	@Override
	public GPoint getPoint( final GPoint p, final int i ) {
		// The caller's p receives the converted coordinates, which are read first into
		// scratchPoint.
		return EclipseGeometry.toPoint(p, delegate.getPoint(scratchPoint,  i ));
	}


	@Override
	public void insertPoint( final OMPoint pt, final int index ) {
		delegate.insertPoint(EclipseGeometry.fromPoint(scratchPoint,pt), index );
	}


	@Override
	public boolean intersects( final GRectangle rectangle ){
		return delegate.intersects(EclipseGeometry.fromRectangle(rectangle) );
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
	public GPoint removePoint( final int i ) {
		// The removed point is converted into a fresh GPoint rather than into scratchPoint.
		return EclipseGeometry.toPoint(new GPoint(),delegate.removePoint(i));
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
	public void setPoint( final OMPoint pt, final int i ) {
		delegate.setPoint(EclipseGeometry.fromPoint(scratchPoint,pt), i );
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
		// The delegate's int array is returned as it comes, with no conversion.
		return delegate.toIntArray();
	}


	@Override
	public void translate( final int x, final int y ){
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


	@Override
	public OMPoint get( final int index ) {
		return EclipseGeometry.toPoint(delegate.getPoint(scratchPoint,  index ));
	}


	@Override
	public OMPoint get( final OMPoint p, final int i ) {
		// p is first converted into scratchPoint, the delegate then writes point i into that
		// converted point, and the result is converted back into p.
		return EclipseGeometry.toPoint(p, delegate.getPoint(EclipseGeometry.fromPoint(scratchPoint,p),  i ));
	}


}
