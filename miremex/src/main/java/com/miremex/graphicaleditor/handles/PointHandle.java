/*
 * Draws and locates a round handle for one vertex of a pointable editable; dragging is done by
 * PointMoveOperation. getPosition turns the vertex's local coordinates into view coordinates in
 * three steps. It rotates them by the editable's rotation when the editable is an
 * AbstractGroupableEditable, adds the editable's X and Y, and multiplies by the handle's scale.
 * paintFigure fills and outlines an oval inside the bounds and marks the position with a centre
 * pixel.
 */
package com.miremex.graphicaleditor.handles;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.PointMoveOperation;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.graphics.Cursor;

public class PointHandle extends AbstractHandle {

	private IEditable editable;
	protected int index;

	/**
	 * Reused on every call; getPosition returns this same object each time.
	 */
	private PrecisionPoint position = new PrecisionPoint();

	public PointHandle(IEditable editable, int index) {
		this.editable = editable;
		this.index = index;
	}

	protected void paintFigure(Graphics graphics) {
		graphics.fillOval(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);

		int[] ncornerX = { -1, 1, 0, 0 };
		int[] ncornerY = { 0, 0, -1, 1 };

		int[] cornerX = { -1, 1, -1, 1 };
		int[] cornerY = { -1, -1, 1, 1 };

		int[] nnegCornerX = { -2, 2, 0, 0 };
		int[] negCornerY2 = { 0, 0, -2, 2 };

		int[] negCornerX = { -2, 2, -2, 2 };
		int[] negCornerY = { 2, 2, -2, -2 };

		// The first vertex gets a translucent fill in the foreground colour and a plus-shaped mark
		// of four pixels around the centre. pushState and popState restore the colour and alpha.
		if (index == 0) {
			graphics.pushState();
			graphics.setBackgroundColor(graphics.getForegroundColor());
			graphics.setAlpha(110);
			graphics.fillOval(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
			graphics.popState();

			for (int i = 0; i < 4; i++) {
				graphics.drawPoint(position.x + ncornerX[i], position.y + ncornerY[i]);
			}
		}

		graphics.drawOval(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		graphics.drawPoint(position.x, position.y);
	}

	public Cursor getCursor() {
		return MireMexCursors.GE_HANDLE;
	}

	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return PointMoveOperation.class;
	}

	public Point getPosition() {

		IPointable pointable = (IPointable) this.editable;
		// An index at or past the point count leaves position as it was, so the last location, or
		// 0,0 at first, is returned.
		if (index < pointable.getPointsCount()) {
			Point point = pointable.getPoint(index);

			position.setPreciseLocation(point.preciseX(), point.preciseY());
			
			if (this.editable instanceof AbstractGroupableEditable) {
				Utilities.rotatePointByDegrees(position,((AbstractGroupableEditable)this.editable).getRotation());
			}

			// Example: vertex 10,5 with no rotation, editable at 100,200 and scale 2 gives
			// 220,410.
			position.setPreciseLocation(
					(position.preciseX() + ((IPositionable)editable).getX())*scale, 
					(position.preciseY() + ((IPositionable)editable).getY())*scale
				);

		}
		return position;

	}

	public int getPointIndex() {
		return index;
	}

}
