/*
 * Drags one point of a pathway whose point list is read in groups of three. An index divisible by
 * three is a control point, and any other index holds an arc radius for the control point that
 * starts its group. Each update turns the pointer into coordinates relative to the pathway origin
 * and snaps them unless ALT is held. It then moves the control point while keeping the radii
 * around it, or sets a radius from the pointer's distance to that control point. Finally it writes
 * the list back, validates, and re-reads the origin for the next update.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.PathwayUtilities;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.ped.EditablePathway;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PathwayPointMoveOperation extends PointMoveOperation {

	private PrecisionPoint cursorPoint = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);
	EditablePathway pathway;

	public PathwayPointMoveOperation(IEditable editable) {
		super(editable);
		pathway = (EditablePathway) editable;
	}

	@Override
	public void update() {
		cursorPoint.setPreciseX(getLocation().preciseX() / getHandle().getScale() - initialX);
		cursorPoint.setPreciseY(getLocation().preciseY() / getHandle().getScale() - initialY);
		if (!isModifier(ALT)) {
			getSnapManager().snap(cursorPoint);
		}
		PointList points = pathway.getPoints();
		if (index % 3 == 0) {
			// control point
			double radius[] = new double[3];
			for (int i = 0; i < 3; ++i) {
				radius[i] = PathwayUtilities.getRadius(points, index - 3 * (i - 1));
			}
			points.setPoint(cursorPoint, index);
			for (int i = 0; i < 3; ++i) {
				PathwayUtilities.setRadius(points, index - 3 * (i - 1), radius[i]);
			}
			// Rounding starts at the previous control point, index - 3, so it reaches the groups
			// whose radii were just restored.
			Utilities.round(points, index - 3, 9);
		}
		else {
			// arc radius
			PrecisionPoint basePoint = new PrecisionPoint();
			// Integer division gives the group's control point, so a radius handle at index 7
			// measures from point 6.
			points.getPoint(basePoint, 3 * (index / 3));
			double radius = cursorPoint.getDistance(basePoint);
			PathwayUtilities.setRadius(points, index, radius);
			Utilities.round(points, index, 3);
		}
		pathway.setPoints(points);
		if (isValidation()) {
			setValid((((IValidateable) pathway).validate(Collections.emptySet())));
		}
		initialX = pathway.getX();
		initialY = pathway.getY();
	}
}
