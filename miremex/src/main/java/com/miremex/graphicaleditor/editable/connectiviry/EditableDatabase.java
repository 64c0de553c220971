/*
 * Wraps a database element for the graphical editor; the model goes to the editable base, and only
 * the x and y properties are reported as affected by edits.
 */
package com.miremex.graphicaleditor.editable.connectiviry;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;

import java.util.Set;

/**
 * Editable of a database element: an icon that is only moved.
 */
public class EditableDatabase extends AbstractGraphicalEditable<OMDatabase> {

	/**
	 * One static set is shared by every instance and returned directly.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");

	public EditableDatabase(OMDatabase model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
