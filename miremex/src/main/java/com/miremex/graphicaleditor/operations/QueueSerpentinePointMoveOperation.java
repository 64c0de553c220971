/*
 * Moves a point of a queue serpentine. Its points come in groups of three, each with a base point
 * at a multiple of three. update is replaced entirely, so there is no rotation or rounding step,
 * and the snap depends only on the ALT key. Moving a base point rescales the radii of every group
 * from that point's height. Moving a radius point sets its own radius from its distance to the
 * group's base, then rescales the other groups from the new height.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.PathwayUtilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.ped.EditableQueueSerpentine;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class QueueSerpentinePointMoveOperation extends PointMoveOperation {
	public QueueSerpentinePointMoveOperation(IEditable editable) {
		super(editable);
		// The editable is kept again with its concrete type, so update can reach the serpentine
		// point list without casting.
		this.serpentine = (EditableQueueSerpentine) editable;
	}

	@Override
	public void update() {
		point.setPreciseX(getLocation().preciseX() / getHandle().getScale() - initialX);
		point.setPreciseY(getLocation().preciseY() / getHandle().getScale() - initialY);

		if (!isModifier(ALT)) {
			// Here snapping depends only on ALT, not on whether the pointer has moved.
			// The grid is absolute, so the point is snapped shifted by the origin.
			point.translate(initialX, initialY);
			getSnapManager().snap(point);
			point.translate(-initialX, -initialY);
		}	
		
		PointList points = serpentine.getPoints();

		// every third point is a segment base point, the others define radii
		if (index % 3 == 0) {
			// The height is read before setPoint changes the list, so the rescale uses the height
			// from before the move.
			double delta = PathwayUtilities.getHeight(points, index);
			points.setPoint(point, index);
			// The loop covers points.size()/3 groups, with bases at 0, 3, 6, and so on. For size 9
			// these are 0, 3 and 6.
			for (int i = 0; i < points.size() / 3; i++) {
				PathwayUtilities.setRadius(points, 3*i, PathwayUtilities.getRadiusByHeight(points, 3*i, delta));
			}
		} else {
			PrecisionPoint p = new PrecisionPoint();
			// Integer division finds the base of the moved point's group. For example, index 7
			// gives base 6, and the radius is the distance from the new offset to point 6.
			points.getPoint(p, 3 * (index / 3));
			double r = point.getDistance(p);
			PathwayUtilities.setRadius(points, index, r);
			double delta = PathwayUtilities.getHeight(points, index);
			for (int i = 0; i < points.size() / 3; i++) {
				// The group being edited is skipped, so the radius just set from the pointer is
				// not overwritten.
				if (i != index / 3) {
					PathwayUtilities.setRadius(points, 3*i, PathwayUtilities.getRadiusByHeight(points, 3*i, delta));
				}
			}
		}
		// The changed list is written back through setPoints.
		serpentine.setPoints(points);			
		
		if (isValidation()) {
			setValid(((IValidateable) serpentine).validate(null));
		}
		// The origin is read again, so the next update converts the pointer relative to the
		// serpentine's current position.
		initialX = serpentine.getX();
		initialY = serpentine.getY();
	}

	/**
	 * This subclass uses its own offset, separate from the private field of the same name in
	 * PointMoveOperation.
	 */
	private PrecisionPoint point = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
	EditableQueueSerpentine serpentine;
}
