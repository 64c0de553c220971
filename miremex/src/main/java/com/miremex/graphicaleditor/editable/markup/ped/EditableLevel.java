package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;

/**
 * Editable level; adds nothing to AbstractGraphicalEditable.
 */
public class EditableLevel extends AbstractGraphicalEditable<OMLevel> {

	public EditableLevel(OMLevel model) {
		super(model);
	}
}
