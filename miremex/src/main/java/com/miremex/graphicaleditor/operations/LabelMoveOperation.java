/*
 * Drags the label of a single labelled editable while the editable itself stays put. Each update
 * places the label at the position recorded at construction plus the pointer delta converted to
 * model units, half-snapped on each axis. With Shift held, only the larger delta component is
 * kept.
 */
package com.miremex.graphicaleditor.operations;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.ILabeled;
import com.miremex.graphicaleditor.editable.IPositionable;
import com.miremex.ui.UiStrings;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public class LabelMoveOperation extends AbstractHandleOperation {

	protected IEditable	editable;

	// initial position of the label
	private Point		startPosition;

	/**
	 * Creates move operation for the label of single editable
	 */
	public LabelMoveOperation(IEditable editable) {
		this.editable = editable;

		startPosition = ((ILabeled) editable).getLabel().getPosition();
	}

	@Override
	public void update() {
		moveLabel();
	}

	/*
	 * Moves label of single ILabeled editable
	 */
	private void moveLabel() {
		IPositionable label = ((ILabeled) editable).getLabel();

		Dimension delta = getDelta();
		if (isModifier(SHIFT)) {
			if (Math.abs(delta.width) > Math.abs(delta.height)) {
				delta.height = 0;
			} else {
				delta.width = 0;
			}
		}
		// The delta is in screen units, and multiplying by the inverse scale converts it: a
		// 20-pixel drag at scale 2 moves the label 10 units before snapping.
		double scale = 1 / getHandle().getScale();

		label.setPosition(getSnapManager().getHalfSnapped(startPosition.x + Utilities.getScaled(delta.width, scale)),
				getSnapManager().getHalfSnapped(startPosition.y + Utilities.getScaled(delta.height, scale)));

	}

	@Override
	public String getOperationString() {
		return UiStrings.LABEL_MOVE_OPERATION;
	}

	@Override
	public String getStatusMessage() {
		return UiStrings.LABEL_MOVE_STATUS;
	}
}
