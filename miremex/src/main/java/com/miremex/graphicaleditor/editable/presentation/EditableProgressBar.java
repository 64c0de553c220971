/*
 * Makes a progress bar resizable and resets its orientation after each width or height change,
 * based on which side is longer.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.objectmodel.elements.graphical.controls.OrientationEnum;
import com.miremex.objectmodel.elements.graphical.controls.ProgressBar;

public class EditableProgressBar extends EditableControl<ProgressBar> {

	public EditableProgressBar(ProgressBar bar) {
		super(bar);
	}

	@Override
	public void setHeight(double height) {
		super.setHeight(height);
		updateOrientation();
	}

	@Override
	public void setWidth(double width) {
		super.setWidth(width);
		updateOrientation();
	}

	private void updateOrientation() {
		OrientationEnum orientation = getModel().getOrientation();
		// Horizontal only when width is strictly larger, e.g. 100 by 20 is horizontal, and a 50 by
		// 50 square is vertical.
		OrientationEnum oe = getWidth() > getHeight() ? OrientationEnum.HORIZONTAL : OrientationEnum.VERTICAL;
		// The model is written only when the orientation actually changes.
		if (!oe.equals(orientation)) {
			getModel().setOrientation(oe);
		}
	}

}
