/*
 * Base handle for one indexed point of an IPointable editable, drawn as a circle inside the handle
 * bounds with a centre pixel; the first point is also marked by a translucent fill and a small
 * cross. getPosition converts the stored point to scaled editor coordinates and keeps it in
 * position, which paintFigure reads, so it must run before painting. Moves go through
 * PointMoveOperation.
 */
package com.miremex.graphicaleditor.handles.point;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.point.PointMoveOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.swt.graphics.Cursor;

public class PointHandle extends AbstractHandle {
	private IEditable editable;
	private PrecisionPoint position = new PrecisionPoint();
	protected int index;

	public PointHandle(IEditable source, int pointIndex) {
		editable = source;
		index = pointIndex;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		graphics.fillOval(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
		final int arr[] = { -1, 1, 0, 0 };
		final int arr2[] = { 0, 0, -1, 1 };
		if (index == 0) {
			// pushState and popState restore the background colour and alpha after the translucent
			// fill.
			graphics.pushState();
			graphics.setBackgroundColor(graphics.getForegroundColor());
			graphics.setAlpha(110);
			graphics.fillOval(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
			graphics.popState();
			// The two arrays give offsets left, right, above and below the centre, forming a plus
			// shape.
			for (int i = 0; i < 4; i++) {
				graphics.drawPoint(position.x + arr[i], position.y + arr2[i]);
			}
		}
		graphics.drawOval(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		graphics.drawPoint(position.x, position.y);
	}

	@Override
	public Cursor getCursor() {
		return MireMexCursors.GE_HANDLE;

	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return PointMoveOperation.class;
	}

	@Override
	public Point getPosition() {
		IPointable source = (IPointable) editable;
		// For an index past the last point, the previous position is returned unchanged.
		if (index < source.getPointsCount()) {
			Point pt = source.getPoint(index);
			position.setPreciseLocation(pt.preciseX(), pt.preciseY());
			OMAbstractModelElement model = editable.getModel();
			if (model instanceof RectangleNode) {
				RectangleNode node = (RectangleNode) model;
				// A RectangleNode's rotation goes through getFixed45Angle before the local point
				// is rotated.
				CoordinateRounder.rotate(position, Utilities.getFixed45Angle(node.getRotation()));
			}
			// Example: local point (10, 5), editable at (100, 200) and scale 2 give (220, 410).
			position.setPreciseLocation(((position.preciseX() + ((IPositionable) editable).getX()) * scale),
					(position.preciseY() + ((IPositionable) editable).getY()) * scale);
		}
		return position;
	}

	public int getPointIndex() {
		return index;
	}
}
