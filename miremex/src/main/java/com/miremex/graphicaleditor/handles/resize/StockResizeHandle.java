/*
 * A single south-east resize handle for a stock, dragged through StockResizeOperation and drawn as
 * a plain filled, outlined square.
 */
package com.miremex.graphicaleditor.handles.resize;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.resize.StockResizeOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.graphics.Cursor;

public class StockResizeHandle extends AbstractHandle {

	private EditableStock stock;
	private Point pointCache = new Point(0, 0);

	public StockResizeHandle(EditableStock stock)
	{
		this.stock = stock;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass()
	{
		return StockResizeOperation.class;
	}

	@Override
	public Cursor getCursor()
	{
		return MireMexCursors.GE_SIZESE;
	}

	@Override
	protected void paintFigure(Graphics g)
	{
		g.fillRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);

		g.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
	}

	@Override
	public Point getPosition()
	{
		// The point is x plus half the width and y plus half the height, scaled and then pushed 4
		// screen pixels right and down. It is stored as integers in the reused pointCache; for
		// example, x 10, width 20 and scale 2 give 44.
		pointCache.setLocation(
				new PrecisionPoint(
					(stock.getX() + stock.getWidth() / 2.) * scale + 4,
					(stock.getY() + stock.getHeight() / 2.) * scale + 4
					));
		return pointCache;
	}
	
}
