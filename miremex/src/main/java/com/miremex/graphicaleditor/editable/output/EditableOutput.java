/*
 * Wraps an output element as an icon that is only moved, reporting x and y as the properties its
 * edits change.
 */
package com.miremex.graphicaleditor.editable.output;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.cloud.OMOutput;

import java.util.Set;

/**
 * Editable of an output: an icon that is only moved.
 */
public class EditableOutput extends AbstractGraphicalEditable<OMOutput> {

	/**
	 * Static, so all outputs share this one set.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");

	public EditableOutput(OMOutput model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
