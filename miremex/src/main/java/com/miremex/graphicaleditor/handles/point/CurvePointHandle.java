/*
 * Handle for one point of a curve whose points come in groups of three: indices divisible by 3 are
 * anchors and the others are control points. getPosition and getBounds both go through pointAt,
 * which turns a stored point into scaled editor coordinates. They cache the results in position
 * and controlPosition, which paintFigure and containsPoint only read, so those reflect the last
 * calls to getPosition and getBounds. Moves go through CurvePointMoveOperation.
 */
package com.miremex.graphicaleditor.handles.point;

import com.miremex.graphicaleditor.MireMexCursors;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.graphicaleditor.operations.point.CurvePointMoveOperation;
import com.miremex.ui.CoordinateRounder;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class CurvePointHandle extends PointHandle {
	private IEditable editable;
	private Point position = new Point();
	private Point controlPosition = new Point();
	private int handleIndex;
	private boolean curved;

	public CurvePointHandle(IEditable editable, int handleIndex) {
		super(editable, handleIndex);
		this.editable = editable;
		this.handleIndex = handleIndex;
		// Example: index 3 is an anchor, while indices 4 and 5 are control points.
		this.curved = (this.handleIndex % 3 != 0);
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		// A control point gets a dotted line to the point it is paired with in getBounds.
		if (curved) {
			graphics.setLineStyle(Graphics.LINE_DOT);
			graphics.drawLine(position.x, position.y, controlPosition.x, controlPosition.y);
			graphics.setLineStyle(Graphics.LINE_SOLID);
		}
		final int s = 3;
		graphics.fillOval(position.x - s, position.y - s, 6, 6);
		graphics.drawOval(position.x - s, position.y - s, 6, 6);
		// The first point gets a translucent fill and four pixels around its centre; other anchors
		// get one centre pixel and control points none.
		if (handleIndex == 0) {
			graphics.setBackgroundColor(HANDLE_FOREGROUND_COLOR);
			graphics.setAlpha(110);
			graphics.fillOval(position.x - s, position.y - s, 6, 6);
			graphics.setBackgroundColor(HANDLE_BACKGROUND_COLOR);
			graphics.setAlpha(255);
			graphics.drawPoint(position.x - 1, position.y);
			graphics.drawPoint(position.x + 1, position.y);
			graphics.drawPoint(position.x, position.y - 1);
			graphics.drawPoint(position.x, position.y + 1);
		} else if (!curved) {
			graphics.drawPoint(position.x, position.y);
		}
	}

	private Point pointAt(int index) {
		IPointable pointable = (IPointable) editable;
		// An index past the last point yields the origin rather than failing.
		if (index < pointable.getPointsCount()) {
			PrecisionPoint point = new PrecisionPoint();
			point.setLocation(pointable.getPoint(index));
			if (editable instanceof AbstractGroupableEditable) {
				// Rotation is applied to the point's local coordinates before the editable's
				// position is added and the result scaled.
				CoordinateRounder.rotate(point, ((AbstractGroupableEditable) editable).getRotation());
			}
			point.setPreciseLocation(((point.preciseX() + ((IPositionable) editable).getX()) * scale),
					(point.preciseY() + ((IPositionable) editable).getY()) * scale);
			return point;
		} else {
			return new Point();
		}
	}

	@Override
	public Point getPosition() {
		position = pointAt(handleIndex);
		return position;
	}

	@Override
	public Rectangle getBounds() {
		bounds = super.getBounds();
		if (curved) {
			// Remainder 1 pairs the control point with the anchor just before it; remainder 2
			// pairs it with the next index modulo the point count, so with 6 points index 5 pairs
			// with point 0.
			if (handleIndex % 3 == 1) {
				controlPosition = pointAt(handleIndex - 1);
			} else {
				IPointable pointable = (IPointable) editable;
				controlPosition = pointAt((handleIndex + 1) % pointable.getPointsCount());
			}
			// Widening the bounds to the paired point keeps the dotted line within the handle's
			// bounds.
			bounds.union(controlPosition);
		}
		return bounds;
	}

	@Override
	public boolean containsPoint(int mouseX, int mouseY, int frame) {
		int difX = mouseX - position.x;
		int difY = mouseY - position.y;

		// The hit area runs from -frame up to 6+frame pixels from the cached position on each
		// axis; with frame 2 and position x 10, mouse x from 8 to 17 hits.
		if ((difX >= -frame) && (difX < 6 + frame) && (difY >= -frame) && (difY < 6 + frame)) {
			return true;
		}
		return false;
	}

	@Override
	public Cursor getCursor() {
		return MireMexCursors.GE_HANDLE;
	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return CurvePointMoveOperation.class;
	}

}
