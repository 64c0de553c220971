/*
 * Makes a slider resizable and resets its orientation after each width or height change, so the
 * longer side sets the direction.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.objectmodel.elements.graphical.controls.OrientationEnum;
import com.miremex.objectmodel.elements.graphical.controls.Slider;

public class EditableSlider extends EditableControl<Slider> {

	public EditableSlider(Slider slider) {
		super(slider);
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
		// Horizontal only when width is strictly larger; equal sides count as vertical.
		OrientationEnum oe = getWidth() > getHeight() ? OrientationEnum.HORIZONTAL : OrientationEnum.VERTICAL;
		// The model is written only when the orientation actually changes.
		if (!oe.equals(orientation)) {
			getModel().setOrientation(oe);
		}
	}

}
