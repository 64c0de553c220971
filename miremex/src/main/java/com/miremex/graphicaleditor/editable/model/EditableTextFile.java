/*
 * Wraps a text file element for the graphical editor as an icon that is only moved, so x and y are
 * the only properties its edits report.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;

import java.util.Set;

/**
 * Editable of a text file element: an icon that is only moved.
 */
public class EditableTextFile extends AbstractGraphicalEditable<OMTextFile> {

	/**
	 * The field is static, so every instance returns this same set.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");

	public EditableTextFile(OMTextFile model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
