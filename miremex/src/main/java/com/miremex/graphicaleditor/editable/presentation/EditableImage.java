/*
 * Makes an image editable with free width and height and rotation, and reports the model
 * properties these edits touch. Any size change marks the image as no longer at its original size.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IResizable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.shapes.Image;

import java.util.Set;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PrecisionDimension;

public class EditableImage extends AbstractGroupableRotatableEditable<Image> implements IResizable,
		IRotatable {

	/**
	 * Names of model properties that edits through this wrapper change; one set is shared by all
	 * instances.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet(new String[] { "x", "y", "Rotation",
			"Width", "Height" });

	public EditableImage(Image image) {
		super(image);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}

	@Override
	public Dimension getSize() {
		return new PrecisionDimension(model.getWidth(), model.getHeight());
	}

	@Override
	public void setSize(Dimension dimension) {
		// Uses Dimension's integer width and height fields, so fractional sizes are truncated
		// here, unlike setSize(double, double).
		setWidth(dimension.width);
		setHeight(dimension.height);
	}

	@Override
	public void setSize(double width, double height) {
		setWidth(width);
		setHeight(height);
	}

	@Override
	public double getHeight() {
		return model.getHeight();
	}

	@Override
	public void setHeight(double height) {
		model.setHeight(height);
		// Cleared on every width or height change so the model no longer counts as keeping its
		// original image size.
		model.setOriginalSize(false);
	}

	@Override
	public double getWidth() {
		return model.getWidth();
	}

	@Override
	public void setWidth(double width) {
		model.setWidth(width);
		model.setOriginalSize(false);
	}

	/**
	 * Always returns true, whatever the model's state.
	 */
	public boolean isKeepPropertions() {
		return true;
	}

	/**
	 * One array per instance, overwritten on every getCenterDelta call; a caller holding an
	 * earlier result sees it change.
	 */
	private double[] centerDelta = { 0, 0 };

	@Override
	public double[] getCenterDelta() {
		// Half the size, e.g. width 40 and height 20 give {20, 10}.
		centerDelta[0] = model.getWidth() / 2;
		centerDelta[1] = model.getHeight() / 2;
		return centerDelta;
	}

}
