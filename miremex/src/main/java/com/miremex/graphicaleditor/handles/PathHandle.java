/*
 * Paints and hit-tests handles of a wall or area path whose points come in groups of three.
 * Indices divisible by 3 are anchors, drawn as squares. The other indices are control points,
 * drawn as circles with a dotted line to their anchor. getPosition stores the PointHandle
 * location, and getBounds stores the anchor location for control points. paintFigure and
 * containsPoint read these stored points, so they reflect the latest getPosition and getBounds
 * calls.
 */
package com.miremex.graphicaleditor.handles;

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

/**
 * PointHandle of the Path objects (Wall and Area) which can also display control points 
 */
public class PathHandle extends PointHandle {
	
	IEditable editable;
	int pointIndex;
	private Point position = new Point();
	
	private Point previousPoint = new Point();
	
	private boolean isControlPoint;
	
	public PathHandle(IEditable editable, int pointIndex) {
		super(editable, pointIndex);
		this.editable = editable;
		this.pointIndex = pointIndex;
		// Example: indices 0 and 3 are anchors; 1, 2, 4 and 5 are control points.
		isControlPoint = pointIndex % 3 != 0;
	}

	protected void paintFigure(Graphics graphics) {
		
		boolean isClosedWall = false;
		if (editable.getModel() instanceof Wall) {
			isClosedWall = ((Wall)editable.getModel()).isClosed();
		}
		
		// Unless the model is a closed wall, the handles at index 1 and at the last index are not
		// drawn at all.
		if (!isClosedWall && (pointIndex == 1 || pointIndex == ((IPointable)editable).getPointsCount() - 1)) {
			return;
		}
		
		final int HALF_HANDLE = 3;
		
		if (isControlPoint) {
			
			// The dotted line ends at previousPoint, which only getBounds refreshes; the style
			// goes back to solid before the handle shape is drawn.
			graphics.setLineStyle(Graphics.LINE_DOT);
			graphics.drawLine(position.x, position.y, previousPoint.x, previousPoint.y);
			graphics.setLineStyle(Graphics.LINE_SOLID);
			
			graphics.fillOval(position.x - HALF_HANDLE, position.y - HALF_HANDLE, 2*HALF_HANDLE, 2*HALF_HANDLE);
			graphics.drawOval(position.x-HALF_HANDLE, position.y-HALF_HANDLE, 2*HALF_HANDLE, 2*HALF_HANDLE);
		} else {
			graphics.fillRectangle(position.x - HALF_HANDLE, position.y - HALF_HANDLE, 2 * HALF_HANDLE, 2 * HALF_HANDLE);
			graphics.drawRectangle(position.x-HALF_HANDLE, position.y-HALF_HANDLE, 2*HALF_HANDLE, 2*HALF_HANDLE);
		}
		
		// The first point is marked with a translucent square in the foreground colour, and colour
		// and alpha are restored afterwards.
		if (pointIndex == 0) {
			graphics.setAlpha(110);
			graphics.setBackgroundColor(HANDLE_FOREGROUND_COLOR);
			graphics.fillRectangle(position.x - HALF_HANDLE, position.y - HALF_HANDLE, 2 * HALF_HANDLE, 2 * HALF_HANDLE);
			graphics.setBackgroundColor(HANDLE_BACKGROUND_COLOR);
			graphics.setAlpha(255);							
		}

	}
	
	public Point getPosition() {
		position = super.getPosition();
		return position;
	}

	/**
	 * Gets the point's position with a given index 
	 * @param i	point's index
	 */
	private Point getPointPosition(int i) {

		IPointable pointable = (IPointable) this.editable;
		
		// An index past the end yields 0,0. Unlike PointHandle.getPosition, no rotation is applied
		// here: the point is offset by the editable's X and Y and then scaled.
		if (i < pointable.getPointsCount()) {
			PrecisionPoint point = new PrecisionPoint();
			point.setLocation(pointable.getPoint(i));
			point.setPreciseLocation(
					scale * (point.preciseX() + ((IPositionable)editable).getX()), 
					scale * (point.preciseY() + ((IPositionable)editable).getY())
				);
			return point;
		}

		return new Point();

	}

	@Override
	public boolean containsPoint(int x, int y, int tolerance) {
		
		// The hit area is the 6 pixel square centred on position, widened by the tolerance on
		// all sides.
		int dx = x -(position.x - 3);
		int dy = y -(position.y - 3);
		
		// Example: position 100,100 with tolerance 2 accepts x from 95 to 104 inclusive, because
		// dx = x - 97 must lie between -2 and 7.
		if (dx < -tolerance || dx >= 6 + tolerance || dy < -tolerance || dy >= 6 + tolerance) {
			return false;
		}
		
		return true;
		
	}
	
	public Rectangle getBounds() {
		
		bounds = super.getBounds();

		if (isControlPoint) {
			// Both control points of a group link to the anchor that opens it: index 4 gives 3,
			// and index 5 gives 3.
			int previousPointIndex = pointIndex%3 == 2 ? pointIndex-2 : pointIndex-1;
			previousPoint = getPointPosition(previousPointIndex);
			
			// Widening the bounds to take in the anchor keeps the dotted line inside the figure's
			// area.
			bounds = bounds.union(previousPoint);
		}
		
		return bounds;

	}

	@Override
	public Class<? extends AbstractHandleOperation> getOperationClass() {
		return PathPointMoveOperation.class;
	}

}
