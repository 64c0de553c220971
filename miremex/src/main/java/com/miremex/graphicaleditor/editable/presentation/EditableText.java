/*
 * Makes text rotatable and centerable with a zero center delta, and lists position and rotation as
 * the properties its edits change.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.objectmodel.elements.graphical.shapes.Text;

import java.util.Set;

public class EditableText extends AbstractGroupableRotatableEditable<Text> implements ICenterable {

	private static final Set<String> affectedProperties = Utilities.createHashSet(new String[] { "x", "y", "Rotation" });

	public EditableText(Text text) {
		super(text);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}

	/**
	 * Static and never written, so every text element returns the same zero offset.
	 */
	private static final double[] centerDelta = { 0, 0 };

	@Override
	public double[] getCenterDelta() {
		return centerDelta;
	}

}
