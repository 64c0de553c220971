/*
 * Drags one point of an editable, chosen by the handle's point index. setHandle must run before
 * update, because it records that index and the editable's origin. Each update turns the pointer
 * into coordinates relative to the origin and snaps them in absolute coordinates. It then undoes
 * the element's rotation, rounds, stores the point through IPointable, validates, and re-reads the
 * origin. Rollback replays update from the handle's start location. Commit removes the point when
 * it lands on a neighbour and then normalizes the editable.
 */
package com.miremex.graphicaleditor.operations.point;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.INormalizable;
import com.miremex.graphicaleditor.editable.IPointable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.presentation.AbstractGroupableEditable;
import com.miremex.graphicaleditor.handles.AbstractHandle;
import com.miremex.graphicaleditor.handles.point.PointHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.markup.RectangleNode;
import com.miremex.ui.CoordinateRounder;
import com.miremex.ui.UiStrings;

import java.util.Collections;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class PointMoveOperation extends AbstractHandleOperation {
	protected int index;
	protected IEditable editable;

	protected double initialX;
	protected double initialY;

	/**
	 * Holds Integer.MAX_VALUE in both coordinates until the first update, so cleanUpPoints finds no
	 * equal neighbour before then.
	 */
	private PrecisionPoint movedPoint = new PrecisionPoint(Integer.MAX_VALUE, Integer.MAX_VALUE);

	public PointMoveOperation(IEditable editable) {
		this.editable = editable;
		setValidation(editable instanceof IValidateable);
	}

	@Override
	public void setHandle(AbstractHandle handle) {
		super.setHandle(handle);
		// The handle must be a PointHandle and the editable an IPositionable, or these casts throw
		// ClassCastException.
		index = ((PointHandle) handle).getPointIndex();
		initialX = ((IPositionable) editable).getX();
		initialY = ((IPositionable) editable).getY();
	}

	@Override
	public String getOperationString() {
		return new StringBuilder(String.valueOf(UiStrings.movePointOperation)).append(" ").append(editable.getModel().getName()).toString();
	}

	@Override
	public void update() {
		movePoint();
	}

	private void movePoint() {
		// Dividing by the scale turns view coordinates into model coordinates, and subtracting the
		// origin makes them relative; x 200 at scale 2 with origin x 40 gives 60.
		movedPoint.setPreciseX(getLocation().preciseX() / getHandle().getScale() - initialX);
		movedPoint.setPreciseY(getLocation().preciseY() / getHandle().getScale() - initialY);

		PrecisionDimension offsetDimension = new PrecisionDimension(0.0, 0.0);
		// For other editables the offset stays zero, so snapping then works on the relative
		// coordinates unchanged.
		if (editable instanceof AbstractGraphicalEditable) {
			AbstractGraphicalEditable ageditable = (AbstractGraphicalEditable) editable;
			offsetDimension.setPreciseSize(ageditable.getX(), ageditable.getY());
		}

		if (!isModifier(ALT) && doSnap()) {
			// The grid is absolute, so the point is shifted to absolute coordinates, snapped, and
			// shifted back.
			movedPoint.translate(offsetDimension);
			getSnapManager().snap(movedPoint);
			movedPoint.translate(offsetDimension.getNegated());
		}

		if (editable instanceof AbstractGroupableEditable) {
			// Rotating by the negated rotation takes the pointer position into the element's
			// unrotated frame, where its points are stored.
			CoordinateRounder.rotate(movedPoint, -((AbstractGroupableEditable) editable).getRotation());
		}
		else {
			OMAbstractModelElement model = editable.getModel();
			if (model instanceof RectangleNode) {
				RectangleNode rRectangleNode = (RectangleNode) model;
				CoordinateRounder.rotate(movedPoint, -rRectangleNode.getRotation());
			}
		}

		Utilities.round(movedPoint);
		((IPointable) editable).setPoint(movedPoint, index);

		if (isValidation()) {
			setValid((((IValidateable) editable).validate(Collections.emptySet())));
		}
		// Re-read after setPoint, so the next update measures from the editable's position after
		// this change.
		initialX = ((IPositionable) editable).getX();
		initialY = ((IPositionable) editable).getY();
	}

	protected boolean doSnap() {
		// No snapping happens until the pointer has left its start location, so a click without
		// movement does not pull the point onto the grid.
		return !getLocation().equals(getStartLocation());
	}

	@Override
	public void commit() {
		super.commit();
		cleanUpPoints();
	}

	@Override
	public void rollback() {
		// Rollback is a replay of update at the start handle location, so it goes through the same
		// snap, rotation and rounding steps.
		setLocation(getStartHandleLocation());
		update();
	}

	@Override
	protected void finalize() {
		// Nothing to release; the point cleanup runs on commit.
	}

	/**
	 * Runs once, on commit; subclasses replace it with their own cleanup.
	 */
	protected void cleanUpPoints() {
		// if moved to another point, remove duplicates
		IPointable pointable = (IPointable) editable;
		// With two points or fewer, nothing is removed, so a two-point element keeps both points.
		if (pointable.getPointsCount() > 2) {
			if (index < pointable.getPointsCount() - 1 && pointable.getPoint(index + 1).equals(movedPoint)) {
				pointable.removePoint(index);
			}
			if (index > 0 && pointable.getPoint(index - 1).equals(movedPoint)) {
				pointable.removePoint(index);
			}
		}
		if (editable instanceof INormalizable) {
			((INormalizable) editable).normalize(null);
		}
	}

	@Override
	public String getStatusMessage() {
		return UiStrings.movePointStatus;
	}

	@Override
	public String getCoordinatesMessage() {
		// The message reads the stored point back, so it shows the value after rounding.
		final Point point = ((IPointable) editable).getPoint(index);
		return String.format(UiStrings.pointCoordinatesFormat, point.preciseX(), point.preciseY());
	}
}
