/*
 * Resizes a stock editable so that it grows by twice the pointer's movement. setHandle stores the
 * initial size and a base point one full size behind the pointer's start. Each update snaps the
 * pointer's offset from that base and maps it to a new width and height. Both are rounded and set
 * independently, then connections are refreshed and the stock is validated when it implements
 * IValidateable. rollback restores the initial size only.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.ui.UiStrings;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Operation for resizing stock editables symmetrically around their center
 */
public class StockResizeOperation extends AbstractHandleOperation {

	/** initial editable size on resize start */
	protected org.eclipse.draw2d.geometry.Dimension initialSize;
	/**
	 * Pointer start in model coordinates minus the initial size, so the pointer's offset from it
	 * starts out equal to that size.
	 */
	protected PrecisionPoint basePoint = new PrecisionPoint(0, 0);
	private EditableStock stock;

	/**
	 * Constructor with indication of resizable element
	 * 
	 * @param stock
	 *            resizable element
	 */
	public StockResizeOperation( EditableStock stock ) {
		super();
		this.stock = stock;
		// Sets the inherited operationString, because this class does not override
		// getOperationString.
		operationString = UiStrings.RESIZE_OPERATION + " " + stock.getModel().getName();
		setValidation( stock instanceof IValidateable );
	}

	@Override
	public void setHandle( AbstractHandle handle ) {
		super.setHandle( handle );

		if( stock != null ){
			initialSize = stock.getSize();

			basePoint.setPreciseLocation(
				getStartLocation().preciseX() / handle.getScale() - initialSize.preciseWidth(),
				getStartLocation().preciseY() / handle.getScale() - initialSize.preciseHeight() );
		}

	}

	@Override
	public void update() {
		updateEditable();
		super.update();
	}

	protected void updateEditable() {

		PrecisionPoint pp = new PrecisionPoint( 
			getLocation().preciseX() / getHandle().getScale() - basePoint.preciseX(),
			getLocation().preciseY() /getHandle().getScale() - basePoint.preciseY() );
		// Snapping is applied to the offset whether or not ALT is held.
		getSnapManager().snap( pp );
		double mx = pp.preciseX();
		double my = pp.preciseY();

		// Twice the offset minus the initial size. Example: width 40 with the pointer moved 5
		// gives an offset of 45 and a width of 50.
		double sx = 2 * mx - initialSize.preciseWidth();
		double sy = 2 * my - initialSize.preciseHeight();
		sx = Utilities.getRounded( sx );
		sy = Utilities.getRounded( sy );
		stock.setWidth( sx );
		stock.setHeight( sy );

		if( stock instanceof Connectable ) ( ( Connectable ) stock ).connect( Collections.emptySet() );

		// Validation is run with an empty origin set.
		if( isValidation() && stock instanceof IValidateable ){ setValid( stock.validate( Collections.emptySet() ) ); }
	}

	@Override
	public void rollback() {
		stock.setSize( initialSize );
	}

	@Override
	public String getCoordinatesMessage() {
		return String.format( UiStrings.SIZE_FORMAT, Double.valueOf( stock.getWidth() ), Double.valueOf( stock.getHeight() ) );
	}
}
