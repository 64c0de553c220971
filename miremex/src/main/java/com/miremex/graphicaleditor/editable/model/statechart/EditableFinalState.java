package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.statechart.OMFinalState;

import java.util.Set;

/**
 * Editable of a final state: a fixed-size mark centred on its position.
 */
public class EditableFinalState extends AbstractBaseStateEditable<OMFinalState> {

	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");

	public EditableFinalState(OMFinalState model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
