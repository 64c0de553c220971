/*
 * Resizes a stock symmetrically about its centre. setHandle places an anchor one full size up and
 * left of the pointer's start. Each update snaps the pointer's offset from that anchor and turns
 * it into a width and height that change twice as fast as the pointer moves. Rollback restores
 * only the size.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.ui.hf;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class StockResizeOperation extends AbstractHandleOperation {

	protected int type;

	private EditableStock stock;
	protected double[] points = new double[] { 0, 0, 0, 0 };

	protected Point base = new Point(0, 0);

	protected Dimension initialSize;
	protected PrecisionPoint basePoint = new PrecisionPoint(0, 0);
	
	private String operationName;
	
	public StockResizeOperation(EditableStock stock) {
		this(stock, hf.dj+" "+stock.getModel().getName());
	}

	public StockResizeOperation(EditableStock stock, String operationName) {
		this.stock = stock;
		this.operationName = operationName;
		setValidation(stock instanceof IValidateable);
	}

	@Override
	public void setHandle(AbstractHandle handle) {
		super.setHandle(handle);
		// The type is fixed at 5 whatever handle is passed. Under ResizeOperation's flag layout
		// that means both width and height change.
		type = 5;
		
		if (stock != null) {
			initialSize = stock.getSize();		
			// With an initial size of 40x30, an unmoved pointer is (40, 30) from this anchor.
			basePoint.setPreciseLocation((getStartLocation().preciseX()) / handle.getScale()-initialSize.preciseWidth(),
					(getStartLocation().preciseY()) / handle.getScale()-initialSize.preciseHeight());
		}
	}

	@Override
	public void update() {
		updateEditable();
		super.update();
	}

	protected void updateEditable() {
		PrecisionPoint p = new PrecisionPoint(getLocation().preciseX()/ getHandle().getScale() - basePoint.preciseX(), (getLocation().preciseY())/ getHandle().getScale() - basePoint.preciseY());
		// The offset is snapped every time; no modifier key is checked.
		getSnapManager().snap(p);
		// the stock is resized symmetrically around its center
		double w = 2*p.preciseX()-initialSize.preciseWidth();
		double h = 2*p.preciseY()-initialSize.preciseHeight();

		double width = Utilities.getRounded(w);
		double height = Utilities.getRounded(h);

		stock.setWidth(width);
		stock.setHeight(height);
			
		if (stock instanceof Connectable) {
			// The stock is reconnected with an empty set after each resize.
			stock.connect(Collections.EMPTY_SET);
		}

		if (isValidation() && (stock instanceof IValidateable)) {
			// Unlike the other resize operations, validate gets an empty set instead of null.
			setValid(stock.validate(Collections.EMPTY_SET));
		}
	}

	@Override
	public void rollback() {
		// Only the size is restored, since this operation never changes the position.
		stock.setSize(initialSize);
	}

	@Override
	public String getOperationString() {
		return operationName;
	}

	@Override
	public String getStatusMessage() {
		return hf.ni;
	}
	
	@Override
	public String getCoordinatesMessage() {
		return String.format(hf.ii, stock.getWidth(), stock.getHeight());
	}

}
