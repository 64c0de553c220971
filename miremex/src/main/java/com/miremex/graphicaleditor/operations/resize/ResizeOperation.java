/*
 * Resizes and moves an editable that is resizable, positionable and centerable as one of its
 * resize handles is dragged. setHandle must run before any update: it decodes the handle's
 * bit-flag type, records the initial size, position and center delta, and places a base point at
 * the anchored edge in unscaled coordinates. Each update turns the pointer into a vector from that
 * base point in the editable's own unrotated frame. It then derives a new width and height, with
 * CTRL for symmetric resizing and SHIFT for keeping the aspect ratio, and moves the editable so
 * the anchored side or the center stays put. rollback puts back the recorded size and position.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.resize.ResizeHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.ui.UiStrings;
import com.miremex.ui.CoordinateRounder;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Operation for resizing and moving {@link IResizable} editables
 */
public class ResizeOperation extends AbstractHandleOperation {

	/** size change category */
	protected int type;
	/** vector to origin from resize start point */
	protected double[] points = { 0.0, 0.0, 0., 0. };
	protected Point base = new Point( 0, 0 );
	/** initial editable size on resize start */
	protected Dimension initialSize;
	/** initial editable position on resize start */
	protected Point initialPosition;
	/** initial editable center on resize start */
	protected double[] initialCenter;
	/**
	 * Pointer start in model coordinates shifted by the rotated anchor vector, so that the pointer
	 * minus this point is the signed size vector while dragging.
	 */
	protected PrecisionPoint basePoint = new PrecisionPoint();
	/**
	 * Cast to IResizable, IPositionable and ICenterable during updates, so it must implement all
	 * three.
	 */
	private IEditable editable;
	private String operationName;

	/**
	 * Constructor with indication of resizable element, using the default operation name
	 * 
	 * @param editable
	 *            resizable element
	 */
	public ResizeOperation( IEditable editable ) {
		this( editable, UiStrings.RESIZE_OPERATION + " " + editable.getModel().getName() );
	}

	/**
	 * Constructor with indication of resizable element
	 * 
	 * @param editable
	 *            resizable element
	 */
	public ResizeOperation( IEditable editable, String operationName ) {
		super();
		this.editable = editable;
		this.operationName = operationName;
		// Validation is switched on only for editables that implement IValidateable.
		setValidation( editable instanceof IValidateable );
	}

	@Override
	public void setHandle( AbstractHandle handle ) {
		super.setHandle( handle );

		// Bit 1 enables horizontal resizing, bit 2 is read as the right direction, bit 4 enables
		// vertical resizing and bit 8 is read as the bottom direction.
		type = ( ( ResizeHandle ) handle ).getType();

		if( editable != null ){
			initialSize = ( ( IResizable ) editable ).getSize();
			initialPosition = ( ( IPositionable ) editable ).getPosition();
			// Cloned so that later changes to the editable's center delta don't alter the recorded
			// start value.
			initialCenter = ( ( IResizable ) editable ).getCenterDelta().clone();

			// The anchor vector is the initial width or height, positive when the direction bit is
			// set and negative otherwise, and zero on an axis that isn't resized. For example,
			// width 40 with type 1 gives -40.
			if( ( type & 1 ) != 0 )
				points[ 0 ] = initialSize.preciseWidth() * ( ( type & 2 ) > 0 ? 1 : -1 );
			if( ( type & 4 ) != 0 )
				points[ 1 ] = initialSize.preciseHeight() * ( ( type & 8 ) > 0 ? 1 : -1 );
			if( editable instanceof IRotatable )
				Utilities.rotatePoints( points, ( ( IRotatable ) editable ).getRotation(), 0, 0 );

			// Dividing by the handle scale converts view coordinates to model coordinates before
			// the anchor vector is added.
			basePoint.setPreciseX( getStartLocation().preciseX() / handle.getScale() + points[ 0 ] );
			basePoint.setPreciseY( getStartLocation().preciseY() / handle.getScale() + points[ 1 ] );
		}
	}

	@Override
	public void update() {
		updateEditable();
		super.update();
	}

	protected void updateEditable() {
		// Current pointer in model coordinates.
		double mx = getLocation().preciseX() / getHandle().getScale();
		double my = getLocation().preciseY() / getHandle().getScale();

		float rotation = 0.0f;
		if( editable instanceof IRotatable )
			rotation = ( ( IRotatable ) editable ).getRotation();

		// axis-aligned: snap the pointer itself, otherwise snap the vector in the rotated frame
		if( CoordinateRounder.isZero( rotation % 90 ) ){
			// Holding ALT disables snapping. When the rotation is a multiple of 90 degrees, the
			// pointer itself is snapped so the dragged edge lands on the grid.
			if( !isModifier( ALT ) ){
				mx = getSnapManager().getSnapped( mx );
				my = getSnapManager().getSnapped( my );
			}

			points[ 0 ] = mx - basePoint.preciseX();
			points[ 1 ] = my - basePoint.preciseY();

			// Rotating back by the editable's rotation expresses the vector along its own width
			// and height axes.
			Utilities.rotatePoints( points, -rotation, 0, 0 );
		}else{
			// For other rotations the vector is unrotated first and then snapped, so it is the
			// size that snaps rather than the screen position.
			points[ 0 ] = mx - basePoint.preciseX();
			points[ 1 ] = my - basePoint.preciseY();

			Utilities.rotatePoints( points, -rotation, 0, 0 );

			if( !isModifier( ALT ) ){
				points[ 0 ] = getSnapManager().getSnapped( points[ 0 ] );
				points[ 1 ] = getSnapManager().getSnapped( points[ 1 ] );
			}
		}

		double h = initialSize.preciseHeight();
		double w = initialSize.preciseWidth();

		boolean resizehor = ( type & 1 ) != 0;
		boolean resizever = ( type & 4 ) != 0;
		boolean rightdirection = ( type & 2 ) > 0;
		boolean botomdirection = ( type & 8 ) > 0;

		// With CTRL the editable grows about its center. Example: initial width 40, type 1 and
		// points[0] 50 give |2*50-40| = 60, which is 10 on each side.
		if( isModifier( CTRL ) ){
			double xd = rightdirection ? -1 : 1;
			if( resizehor ) w = Math.abs( 2 * xd * points[ 0 ] - initialSize.preciseWidth() );

			double yd = botomdirection ? -1 : 1;
			if( resizever ) h = Math.abs( 2 * yd * points[ 1 ] - initialSize.preciseHeight() );
		}else{
			// Without CTRL the size is the length of the vector. Dragging past the anchor makes
			// the vector negative, and abs keeps the size positive.
			if( resizehor ) w = Math.abs( points[ 0 ] );
			if( resizever ) h = Math.abs( points[ 1 ] );
		}

		// SHIFT keeps the initial aspect ratio. With both axes active, the axis with the larger
		// relative change wins. Example: 40x20 with w=60 and h=20 gives 1200 ≥ 800, so h becomes
		// 30. A zero initial dimension skips the division.
		if( isModifier( SHIFT ) ){
			if( resizehor && resizever ){
				if( w * initialSize.preciseHeight() < h * initialSize.preciseWidth() ){
					if( initialSize.preciseHeight() != 0.0 ) w = h * initialSize.preciseWidth() / initialSize.preciseHeight();
				} else{
					if( initialSize.preciseWidth() != 0.0 ) h = w * initialSize.preciseHeight() / initialSize.preciseWidth();
				}
			} else if( resizehor ){
				if( initialSize.preciseWidth() != 0.0 ) h = w * initialSize.preciseHeight() / initialSize.preciseWidth();
			} else{
				if( initialSize.preciseHeight() != 0.0 ) w = h * initialSize.preciseWidth() / initialSize.preciseHeight();
			}
		}

		double newW = Utilities.getRounded( w );
		double newH = Utilities.getRounded( h );
		IResizable r = ( IResizable ) editable;
		// SHIFT forces setSize because the other dimension may change even when only one axis is
		// dragged.
		if( resizehor && resizever || isModifier( SHIFT ) )
			r.setSize( newW, newH );
		else if( resizehor )
			r.setWidth( newW );
		else if( resizever ) r.setHeight( newH );

		// The size is read back from the editable so that positioning uses the size it actually
		// holds.
		w = r.getWidth();
		h = r.getHeight();

		double[] centerDelta = ( ( ICenterable ) editable ).getCenterDelta();

		// The factors pick the anchored edge: 0 under CTRL or on an unresized axis, otherwise ±1
		// by the direction bit.
		double factorx = ( isModifier( CTRL ) || ( !resizehor && resizever ) ) ? 0.0 : ( rightdirection ? -1 : 1 );
		double factory = ( isModifier( CTRL ) || ( resizehor && !resizever ) ) ? 0.0 : ( botomdirection ? -1 : 1 );
		// When the vector points against the factor, the editable has been flipped past its anchor
		// and is shifted by its full new size.
		double xDeltaf = resizehor && !( factorx * points[ 0 ] > 0 ) ? factorx : 0.0;
		double yDeltaf = resizever && !( factory * points[ 1 ] > 0 ) ? factory : 0.0;
		// This is the position offset in the unrotated frame: the change in center delta plus half
		// the size change. Example: growing from 40 to 50 with factor 1 adds 5.
		points[ 0 ] = initialCenter[ 0 ] - centerDelta[ 0 ] - w * xDeltaf - 0.5 * ( initialSize.preciseWidth() - w ) * factorx;
		points[ 1 ] = initialCenter[ 1 ] - centerDelta[ 1 ] - h * yDeltaf - 0.5 * ( initialSize.preciseHeight() - h ) * factory;
		// Rotating by the editable's rotation turns the offset back into parent coordinates before
		// it is added to the initial position.
		Utilities.rotatePoints( points, rotation, 0, 0 );

		double sx = initialPosition.preciseX() + points[ 0 ];
		double sy = initialPosition.preciseY() + points[ 1 ];

		sx = Utilities.getRounded( sx );
		sy = Utilities.getRounded( sy );

		( ( IPositionable ) editable ).setPosition( sx, sy );
		if( editable instanceof Connectable ) ( ( Connectable ) editable ).connect( Collections.emptySet() );

		if( isValidation() && editable instanceof IValidateable ){
			IValidateable validateable = ( IValidateable ) editable;
			// Validation is run with the editable's origin as the only origin.
			setValid( validateable.validate( Collections.singleton( validateable.getOrigin() ) ) );
		}
	}

	@Override
	public void rollback() {
		( ( IResizable ) editable ).setSize( initialSize );
		( ( IPositionable ) editable ).setPosition( initialPosition );
	}

	@Override
	public String getOperationString() {
		return operationName;
	}

	@Override
	public String getStatusMessage() {
		return UiStrings.RESIZE_STATUS_MESSAGE;
	}

	@Override
	public String getCoordinatesMessage() {
		// Shows the current size using the shared size format.
		IResizable r = ( IResizable ) editable;
		return String.format( UiStrings.SIZE_FORMAT, Double.valueOf( r.getWidth() ), Double.valueOf( r.getHeight() ) );
	}
}
