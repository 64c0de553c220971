package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.statechart.OMHistoryState;

import java.util.Set;

/**
 * Editable of a history state: a fixed-size mark centred on its position.
 */
public class EditableHistoryState extends AbstractBaseStateEditable<OMHistoryState> {

	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");

	public EditableHistoryState(OMHistoryState model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
