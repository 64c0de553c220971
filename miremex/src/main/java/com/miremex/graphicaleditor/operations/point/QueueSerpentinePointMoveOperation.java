/*
 * Drags one point of a queue serpentine, whose point list is read in groups of three like a
 * pathway. Every group's radius is recomputed from one shared height. Moving a control point keeps
 * the height measured before the move. Dragging a radius sets that group's radius from the pointer
 * distance and derives the height from it. All other groups are then refitted to that height.
 * Snapping is done in absolute coordinates, and the list is written back, validated, and the
 * origin re-read for the next update.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.PathwayUtilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueSerpentine;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class QueueSerpentinePointMoveOperation extends PointMoveOperation {

	private PrecisionPoint cursorPoint = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
	EditableQueueSerpentine queueSerpentine;

	public QueueSerpentinePointMoveOperation(IEditable editable) {
		super(editable);
		queueSerpentine = (EditableQueueSerpentine) editable;
	}

	@Override
	public void update() {
		cursorPoint.setPreciseX(getLocation().preciseX() / getHandle().getScale() - initialX);
		cursorPoint.setPreciseY(getLocation().preciseY() / getHandle().getScale() - initialY);
		if (!isModifier(ALT)) {
			// The grid is absolute, so the point is shifted by the origin, snapped, then shifted
			// back.
			cursorPoint.translate(initialX, initialY);
			getSnapManager().snap(cursorPoint);
			cursorPoint.translate(-initialX, -initialY);
		}
		PointList points = queueSerpentine.getPoints();
		if (index % 3 == 0) {
			// control point
			double height = PathwayUtilities.getHeight(points, index);
			points.setPoint(cursorPoint, index);
			// One pass per group of three: for 9 points the loop refits the groups at 0, 3 and 6.
			for (int i = 0; i < points.size() / 3; ++i) {
				double radius = PathwayUtilities.getRadiusByHeight(points, 3 * i, height);
				PathwayUtilities.setRadius(points, 3 * i, radius);
			}
		}
		else {
			// arc radius
			PrecisionPoint basePoint = new PrecisionPoint();
			points.getPoint(basePoint, 3 * (index / 3));
			double radius = cursorPoint.getDistance(basePoint);
			PathwayUtilities.setRadius(points, index, radius);
			double height = PathwayUtilities.getHeight(points, index);
			for (int i = 0; i < points.size() / 3; ++i) {
				// The dragged group is skipped, so its radius stays the one set from the pointer.
				if (i != index / 3) {
					double radius2 = PathwayUtilities.getRadiusByHeight(points, 3 * i, height);
					PathwayUtilities.setRadius(points, 3 * i, radius2);
				}
			}
		}
		queueSerpentine.setPoints(points);
		if (isValidation()) {
			setValid((((IValidateable) queueSerpentine).validate(Collections.emptySet())));
		}
		initialX = queueSerpentine.getX();
		initialY = queueSerpentine.getY();
	}
}
