/*
 * Drags the aisle of a one-aisle storage area across the storage body, changing the aisle's height
 * and whether it lies below. The initial heights and the below flag are captured in the
 * constructor, so they reflect the state when the operation is created. getDeltaHeight measures
 * the pointer's travel along the storage's own vertical axis and snaps it unless ALT is held.
 * accept checks that the aisle edge lies outside the storage body, and updateEditable writes
 * values only then. commit puts back all captured values when the final drag is not accepted.
 */
package com.miremex.graphicaleditor.operations.resize;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.Connectable;
import com.miremex.graphicaleditor.editable.markup.EditableStorage;
import com.miremex.graphicaleditor.operations.AbstractHandleOperation;
import com.miremex.ui.UiStrings;

import java.util.Collections;

import org.eclipse.draw2d.geometry.PrecisionPoint;

public class StorageAreaResizeOperation extends AbstractHandleOperation {

	/**
	 * Protected so the two-aisle and two-storage subclasses can change it directly.
	 */
	protected EditableStorage editable;

	/**
	 * Reused scratch point for the current pointer.
	 */
	private PrecisionPoint pointer = new PrecisionPoint();

	private String operationName;

	protected double initialAisleHeight;

	protected double initialStorageHeight;

	protected double initialRightAisleHeight;

	protected double initialRightStorageHeight;

	protected boolean initialAisleBelow;

	public StorageAreaResizeOperation(EditableStorage storage) {
		this(storage, "Resize");
	}

	public StorageAreaResizeOperation(EditableStorage editable, String operationName) {
		super();
		this.editable = editable;
		this.operationName = operationName;

		initialStorageHeight = editable.getStorageHeght();
		initialAisleHeight = editable.getAisleHeght();
		initialAisleBelow = editable.isAisleBelow();
		initialRightStorageHeight = editable.getRightStorageHeight();
		initialRightAisleHeight = editable.getRightAisleHeight();
	}

	@Override
	public void update() {
		// Connections are dropped before the geometry changes and restored afterwards.
		if (editable instanceof Connectable) {
			editable.drop(Collections.emptySet());
		}
		updateEditable();
		if (editable instanceof Connectable) {
			editable.connect(Collections.emptySet());
		}
	}

	protected void updateEditable() {

		double deltaHeight = 0.0;
		boolean aisleBelow = false;
		switch (editable.getModel().getType()) {
		case oneAisle:
			// Position of the aisle's outer edge measured from the storage top, plus the drag.
			// Example: height 30 with a 10-high aisle above starts at -10; dragging down 45 gives
			// 35, past 30, so the aisle becomes 5 high below.
			deltaHeight = (initialAisleBelow ? editable.getHeight() + initialAisleHeight : -initialAisleHeight) + getDeltaHeight();
			if (deltaHeight >= editable.getHeight()) {
				deltaHeight = deltaHeight - editable.getHeight();
				aisleBelow = true;

			} else if (deltaHeight <= 0.0) {
				aisleBelow = false;
			}

			// Positions strictly inside the storage body are not written, so the aisle keeps its
			// last accepted state.
			if (accept()) {
				double deltaHeightRounded = Utilities.getRounded(deltaHeight);
				editable.setAisleHeght(deltaHeightRounded);
				editable.setAisleBelow(aisleBelow);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Both points are unscaled and rotated by the negative rotation about the editable's X and Y.
	 * The difference is then the drag along the storage's own vertical axis.
	 */
	public double getDeltaHeight() {
		pointer.setLocation(getLocation());

		float rotation = editable.getRotation();
		double scale = handle.getScale();
		double[] pointCurrent = new double[] { pointer.preciseX() / scale, pointer.preciseY() / scale };
		double[] pointStart = new double[] { getStartLocation().preciseX() / scale, getStartLocation().preciseY() / scale };
		Utilities.rotatePoints(pointCurrent, -rotation, editable.getX(), editable.getY());
		Utilities.rotatePoints(pointStart, -rotation, editable.getX(), editable.getY());
		double deltaY = pointCurrent[1] - pointStart[1];
		if (!isModifier(ALT)) {
			deltaY = getSnapManager().getSnapped(deltaY);
		}
		return deltaY;

	}

	/**
	 * Recomputes the same edge position as updateEditable and accepts it only at or beyond the top
	 * (≤ 0) or the bottom (≥ height).
	 */
	public boolean accept() {
		double deltaHeight = (initialAisleBelow ? editable.getHeight() + initialAisleHeight : -initialAisleHeight) + getDeltaHeight();
		if (deltaHeight >= editable.getHeight() || deltaHeight <= 0.0) {
			return true;
		}
		return false;
	}

	/**
	 * An unaccepted final drag puts back all five captured values instead of committing.
	 */
	@Override
	public void commit() {
		if (accept()) {
			super.commit();
		} else {
			editable.setAisleHeght(initialAisleHeight);
			editable.setStorageHeght(initialStorageHeight);
			editable.setRightStorgeHeight(initialRightStorageHeight);
			editable.setRihtAisleHeight(initialRightAisleHeight);
			editable.setAisleBelow(initialAisleBelow);
		}
	}

	@Override
	public String getOperationString() {
		return operationName;
	}

	@Override
	public String getStatusMessage() {
		return UiStrings.RESIZE_STATUS_MESSAGE;
	}

	@Override
	public String getCoordinatesMessage() {
		// Absolute value, since an aisle above can be left with a negative height.
		return String.format("Aisle Height=%4.1f", Math.abs(editable.getAisleHeght()));
	}
}
