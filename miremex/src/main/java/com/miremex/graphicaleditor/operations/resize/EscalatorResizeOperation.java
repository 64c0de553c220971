/*
 * Resizes parts of an escalator group by dragging handles: either landing length, either side
 * balustrade, or the escalator width. The constructor takes a snapshot of the model's dimensions.
 * Each update recomputes from that snapshot plus the whole pointer displacement since the drag
 * began, so repeated updates do not add up. computeDelta rotates the pointer and start positions
 * into the escalator's unrotated frame. There, the x difference drives lengths and the y
 * difference drives widths. Holding ALT replaces snapping with plain rounding, and commit goes
 * ahead only when accept returns true.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.markup.ped.EditableEscalator;
import com.miremex.graphicaleditor.handles.resize.EscalatorHandle;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.ui.UiStrings;

import org.eclipse.draw2d.geometry.PrecisionDimension;
import org.eclipse.draw2d.geometry.PrecisionPoint;

/**
 * Resize operation for escalator element.
 */
public class EscalatorResizeOperation extends AbstractHandleOperation {

	protected EditableEscalator editable;
	private PrecisionPoint currentLocation = new PrecisionPoint();

	private String operationName;

	protected double initialRigthBalustradeWidth; // initial right balustrade width
	protected double initialLeftBalustradeWidth; // initial left balustrade width
	protected double initialUpperNewelLength; // initial upper landing length
	protected double initialInternalBalustradeWidth; // initial internal balustrade width
	protected double initialLowerNewelLength; // initial lower landing length
	private double initialWidth;
	private double initialLength;
	/**
	 * Width holds the displacement along the escalator's length and height the displacement across
	 * it.
	 */
	private PrecisionDimension delta = new PrecisionDimension();

	public EscalatorResizeOperation(EditableEscalator editable, String operationName) {
		this.editable = editable;
		this.operationName = operationName;
		// store initial editable state
		EscalatorGroup elementModel = editable.getModel();
		initialLeftBalustradeWidth = elementModel.getLeftBalustradeWidth();
		initialInternalBalustradeWidth = elementModel.getInternalBalustradeWidth();
		initialRigthBalustradeWidth = elementModel.getRightBalustradeWidth();
		initialLowerNewelLength = elementModel.getLowerLandingLength();
		initialUpperNewelLength = elementModel.getUpperLandingLength();
		initialWidth = elementModel.getWidth();
		initialLength = elementModel.getLength();
	}

	public EscalatorResizeOperation(EditableEscalator escalator) {
		this(escalator, "Resize");
	}

	@Override
	public void update() {
		updateEditable();
	}

	protected void updateEditable() {
		computeDelta();

		EscalatorGroup elementModel = editable.getModel();

		double deltaLength = delta.preciseWidth();
		double deltaWidth = delta.preciseHeight();
		EscalatorHandle handle = (EscalatorHandle) getHandle();

		// Despite its name, this is true when ALT is not held, and then values snap.
		boolean alt = !isModifier(ALT);
		switch (handle.getType()) {
		case UPPPER:
			// compute new landing length
			double upperPreferedSize = Math.abs(initialUpperNewelLength - deltaLength);
			if (alt) {
				upperPreferedSize = getSnapManager().getSnapped(upperPreferedSize);
			}
			else {
				upperPreferedSize = Utilities.getRounded(upperPreferedSize);
			}
			double upperDelta = upperPreferedSize - initialUpperNewelLength;
			// Total length changes by the opposite of the landing change: a landing 30 shorter
			// makes the length 30 greater.
			double length = Math.abs(initialLength - upperDelta);

			elementModel.setUpperLandingLength(upperPreferedSize);
			elementModel.setLength(length);
			break;
		case LOWER:
			// compute new landing length
			double preferedSize = Math.abs(initialLowerNewelLength + deltaLength);
			if (alt) {
				preferedSize = getSnapManager().getSnapped(preferedSize);
			}
			else {
				preferedSize = Utilities.getRounded(preferedSize);
			}
			double lowerDelta = preferedSize - initialLowerNewelLength;
			length = Math.abs(initialLength - lowerDelta);
			elementModel.setLowerLandingLength(preferedSize);
			elementModel.setLength(length);
			break;
		case LEFT:
			double leftSize = Math.abs(initialLeftBalustradeWidth - deltaWidth);
			if (alt) {
				leftSize = getSnapManager().getSnapped(leftSize);
			}
			else {
				leftSize = Utilities.getRounded(leftSize);
			}
			elementModel.setLeftBalustradeWidth(leftSize);
			break;
		case RIGHT:
			double rightsize = Math.abs(initialRigthBalustradeWidth + deltaWidth);
			if (alt) {
				rightsize = getSnapManager().getSnapped(rightsize);
			}
			else {
				rightsize = Utilities.getRounded(rightsize);
			}
			elementModel.setRightBalustradeWidth(rightsize);
			break;
		case INTERNAL:
			int escalatorCount = editable.getOrigin().getNumberOfEscalators();

			double initialElementHeight = editable.getHeight();
			// The element's current height, less the new per-escalator width times the count, is
			// shared among count - 1 internal balustrades; height 500, width 200 and 2 escalators
			// give 100.
			double width = Math.abs(initialWidth + deltaWidth);
			if (alt) {
				width = getSnapManager().getSnapped(width);
			}
			else {
				width = Utilities.getRounded(width);
			}
			double internalBalustradeWidth = Math.abs(initialElementHeight - width * escalatorCount)
					/ (escalatorCount - 1);
			elementModel.setInternalBalustradeWidth(internalBalustradeWidth);
			elementModel.setWidth(width);

			break;
		}
	}

	private void computeDelta() {
		currentLocation.setLocation(getLocation());

		float rotation = editable.getRotation();
		double scale = handle.getScale();

		double[] currentPoint = new double[] { currentLocation.preciseX() / scale, currentLocation.preciseY() / scale };
		double[] startPoint = new double[] { getStartLocation().preciseX() / scale,
				getStartLocation().preciseY() / scale };
		// Both points turn about the element's origin by the negated rotation, so their difference
		// lies along the element's own axes.
		Utilities.rotatePoints(currentPoint, -rotation, editable.getX(), editable.getY());
		Utilities.rotatePoints(startPoint, -rotation, editable.getX(), editable.getY());

		// relative movement: difference between current location and start location
		double newHeightDelta = currentPoint[1] - startPoint[1];
		double newWidthDelta = currentPoint[0] - startPoint[0];
		delta.setPreciseSize(newWidthDelta, newHeightDelta);
	}

	/**
	 * Overriding this to return false makes commit skip super.commit.
	 */
	public boolean accept() {
		return true;
	}

	@Override
	public void commit() {
		if (accept()) {
			super.commit();
		}
	}

	@Override
	public String getOperationString() {
		return operationName;
	}

	@Override
	public String getStatusMessage() {
		return UiStrings.resizeStatus;
	}

	@Override
	public String getCoordinatesMessage() {
		// No coordinates are shown for this operation.
		return ""; //$NON-NLS-1$
	}
}
