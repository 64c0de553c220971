/*
 * Handle for one point of a path whose points come in groups of three: indices divisible by 3 are
 * anchors drawn as squares, and the rest are control points drawn as circles. getPosition caches
 * the inherited position in position2, and getBounds caches a control point's anchor in anchor.
 * paintFigure and containsPoint only read these caches. Moves go through PathPointMoveOperation.
 */
package com.miremex.graphicaleditor.handles.point;

import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.point.PathPointMoveOperation;
import com.miremex.objectmodel.elements.graphical.markup.Wall;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

public class PathHandle extends PointHandle {
	IEditable editable;
	int handleIndex;
	private Point position2 = new Point();
	private Point anchor = new Point();
	private boolean curved;

	public PathHandle(IEditable editable, int number) {
		super(editable, number);
		this.editable = editable;
		handleIndex = number;
		curved = (handleIndex % 3 != 0);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		boolean isClosed = false;
		// Only a Wall model can be closed; any other model is treated as an open path.
		if (editable.getModel() instanceof Wall) {
			isClosed = ((Wall) editable.getModel()).isClosed();
		}
		// on an open path the outer control points of the end points are not drawn
		if (isClosed || (handleIndex != 1 && handleIndex != ((IPointable) editable).getPointsCount() - 1)) {
			final int s = 3;
			if (curved) {
				graphics.setLineStyle(Graphics.LINE_DOT);
				graphics.drawLine(position2.x, position2.y, anchor.x, anchor.y);
				graphics.setLineStyle(Graphics.LINE_SOLID);
				graphics.fillOval(position2.x - s, position2.y - s, 6, 6);
				graphics.drawOval(position2.x - s, position2.y - s, 6, 6);
			} else {
				graphics.fillRectangle(position2.x - s, position2.y - s, 6, 6);
				graphics.drawRectangle(position2.x - s, position2.y - s, 6, 6);
			}
			// The first point also gets a translucent square overlay in the foreground colour.
			if (handleIndex == 0) {
				graphics.setAlpha(110);
				graphics.setBackgroundColor(HANDLE_FOREGROUND_COLOR);
				graphics.fillRectangle(position2.x - s, position2.y - s, 6, 6);
				graphics.setBackgroundColor(HANDLE_BACKGROUND_COLOR);
				graphics.setAlpha(255);
			}
		}
	}

	@Override
	public Point getPosition() {
		position2 = super.getPosition();
		return position2;
	}

	private Point pointAt(int index) {
		IPointable pointable = (IPointable) editable;
		if (index < pointable.getPointsCount()) {
			PrecisionPoint point = new PrecisionPoint();
			point.setLocation(pointable.getPoint(index));
			// Unlike PointHandle.getPosition, no rotation is applied here: the point is shifted by
			// the editable's position and then scaled.
			point.setPreciseLocation(((point.preciseX() + ((IPositionable) editable).getX()) * scale),
					(point.preciseY() + ((IPositionable) editable).getY()) * scale);
			return point;

		} else {
			return new Point();
		}
	}

	@Override
	public boolean containsPoint(int mouseX, int mouseY, int frame) {
		int difX = mouseX - position2.x;
		int difY = mouseY - position2.y;

		// The hit area spans -frame up to 6+frame pixels from position2 on each axis.
		if ((difX >= -frame) && (difX < 6 + frame) && (difY >= -frame) && (difY < 6 + frame)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Rectangle getBounds() {
		bounds = super.getBounds();
		if (curved) {
			// Both control points of a group are paired with the anchor that starts it: indices 4
			// and 5 both give anchor 3.
			int offset = handleIndex % 3;
			anchor = pointAt(handleIndex - offset);
			bounds.union(anchor);
		}
		return bounds;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return PathPointMoveOperation.class;
	}
}
