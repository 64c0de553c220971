/*
 * Places and paints one square resize handle for a stock. It is dragged with StockResizeOperation
 * and always shows the south-east resize cursor, whatever the stock's state.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.StockResizeOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.graphics.Cursor;

public class StockResizeHandle extends AbstractHandle {

	private EditableStock stock;
	
	private Point position = new Point(0, 0);

	private double offset[] = {0., 0.};
	

	public StockResizeHandle(EditableStock stock) {
		this.stock = stock;
	}

	/**
	 * @see com.miremex.graphicaleditor.handles.AbstractHandle#getOperationClass()
	 */
	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return StockResizeOperation.class;
	}

	/**
	 * @see com.miremex.graphicaleditor.handles.AbstractHandle#getCursor()
	 */
	@Override
	public Cursor getCursor() {
		return MireMexCursors.GE_SIZESE;
	}

	/**
	 * @see org.eclipse.draw2d.Figure#paintFigure(Graphics)
	 */
	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		graphics.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
	}

	public Point getPosition() {
		// The position is X plus half the width and Y plus half the height, scaled, then moved 4
		// pixels right and down. Example: X 10, width 40 and scale 2 give 64. The precise values
		// pass through a PrecisionPoint and are copied into the reused integer point, which is
		// returned.
		position.setLocation(new PrecisionPoint((stock.getX() + stock.getWidth()/2.0) * scale + 4, (stock.getY() + stock.getHeight()/2.0) * scale + 4));
		return position;
	}
}
