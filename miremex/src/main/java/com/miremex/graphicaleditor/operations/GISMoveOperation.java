/*
 * Moves one editable by the pointer drag, without snapping or rounding. The constructor first runs
 * the MoveOperation single-editable setup, which drops the editable's connections and prepares
 * validation, and then records its own start position, bounds, exclusions and label. Screen points
 * pass through setStartLocation and setLocation, which divide them by the handle scale so the base
 * class derives the delta in model units. Each update then places the editable at the start
 * position plus the delta, reconnects it and revalidates it.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.graphicaleditor.editable.markup.gis.EditableGISPoint;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.ui.UiStrings;
import com.miremex.ui.UiLabels;

import java.util.Collections;
import java.util.HashSet;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;

public class GISMoveOperation extends MoveOperation {

	/**
	 * Shadows the base class field of the same name. Both fields hold the same object, because the
	 * constructor assigns this one right after super(editable), and every method in this class
	 * reads this one.
	 */
	protected IEditable		editable;

	// initial position of selection anchor
	private PrecisionPoint	startPosition	= new PrecisionPoint();
	private String			operationString2;

	// initial selection bounds
	double[]				bounds2			= new double[4];

	/**
	 * Creates move operation for single editable
	 */
	public GISMoveOperation(IEditable editable) {
		super(editable);
		this.editable = editable;

		if (editable instanceof IPositionable) {
			// The start position is the object returned by getPosition, cast to PrecisionPoint;
			// for an editable that is not positionable it stays at (0, 0).
			startPosition = (PrecisionPoint) ((IPositionable) editable).getPosition();
		}

		// setup bounds
		if (editable instanceof IResizable) {
			IResizable resizable = (IResizable) editable;
			bounds2[0] = -resizable.getWidth() / 2.0;
			bounds2[1] = -resizable.getHeight() / 2.0;
			bounds2[2] = resizable.getWidth() / 2.0;
			bounds2[3] = resizable.getHeight() / 2.0;
			// notice center delta
			Utilities.translatePoints(bounds2, resizable.getCenterDelta()[0], resizable.getCenterDelta()[1]);
			// rotate bounds
			if (editable instanceof IRotatable) {
				Utilities.rotatePoints(bounds2, ((IRotatable) editable).getRotation(), 0, 0);
			}
			// add initial position
			Utilities.translatePoints(bounds2, startPosition.x, startPosition.y);
		} else {
			bounds2[0] = bounds2[2] = startPosition.x;
			bounds2[1] = bounds2[3] = startPosition.y;
		}

		if (editable instanceof IValidateable) {
			setValidation(true);
			// prepare exclusions
			exclusions = new HashSet<OMAbstractModelElement>(1, 1);
			exclusions.add(((IValidateable) editable).getOrigin());
		}

		// Built once here, so getOperationString returns the name as it was when the drag began.
		operationString2 = UiStrings.MOVE_PREFIX + " " + editable.getModel().getName();
	}

	@Override
	public String getStatusMessage() {
		return UiStrings.MOVE_STATUS;
	}

	@Override
	public String getCoordinatesMessage() {
		if (editable instanceof EditableGISPoint) {
			EditableGISPoint point = (EditableGISPoint) editable;
			String latitude = GISUtils.toGISCoordString(point.getModel().getLatitude(), true);
			String longitude = GISUtils.toGISCoordString(point.getModel().getLongitude(), false);
			return String.format("%s=%s, %s=%s", UiLabels.LATITUDE, latitude, UiLabels.LONGITUDE, longitude);
		} else if (editable != null) {
			IPositionable positionable = (IPositionable) editable;
			// Any editable that is not a GIS point is cast to IPositionable and shown with one
			// decimal, e.g. x 12.345 as "12.3".
			return String.format("X=%4.1f, Y=%4.1f", positionable.getX(), positionable.getY());
		} else if (editables != null) { return UiStrings.MULTIPLE_COORDINATES; }
		return super.getCoordinatesMessage();
	}

	@Override
	public void setStartLocation(Point point) {
		if (getHandle() != null) {
			double scale = getHandle().getScale();
			// The scale is divided out so that the start point and the current point share model
			// units.
			point = new PrecisionPoint(point.x / scale, point.y / scale);
		}
		super.setStartLocation(point);
	}

	@Override
	public void setLocation(Point point) {
		if (getHandle() != null) {
			double scale = getHandle().getScale();
			point = new PrecisionPoint(point.x / scale, point.y / scale);
		}
		super.setLocation(point);
	}

	@Override
	public void update() {
		// Calls only the local moveSingle and never super.update(), so the base class's snapping,
		// rounding and multi-editable handling do not take part here.
		moveSingle();
	}

	/**
	 * Moves single editable
	 */
	private void moveSingle() {
		IPositionable positionable = (IPositionable) editable;

		if (editable instanceof Connectable) {
			// remove all connections
			((Connectable) editable).drop(Collections.<OMAbstractModelElement> emptySet());
		}

		Dimension delta = getDelta();
		if (isModifier(SHIFT)) {
			if (Math.abs(delta.preciseWidth()) > Math.abs(delta.preciseHeight())) {
				delta.setHeight(0);
			} else {
				delta.setWidth(0);
			}
		}

		// The position is absolute, start plus total delta, so repeated updates during one drag
		// never accumulate: start (10, 5) with delta (3, -2) always gives (13, 3).
		double dx = startPosition.preciseX() + delta.preciseWidth();
		double dy = startPosition.preciseY() + delta.preciseHeight();

		positionable.setPosition(dx, dy);

		if (editable instanceof Connectable) {
			((Connectable) editable).connect(exclusions);
		}

		// Validation is switched on in the constructor only for IValidateable editables, which is
		// what makes the cast here hold.
		if (isValidation()) {
			setValid(((IValidateable) editable).validate(exclusions));
		}

	}

	@Override
	public void commit() {
		super.commit();
	}

	@Override
	public String getOperationString() {
		return operationString2;
	}

	@Override
	public Point getInitialPosition() {
		return startPosition;
	}

}
