package com.miremex.graphicaleditor.editable.model.statechart;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.graphical.statechart.OMBranch;

import java.util.Set;

/**
 * Editable of a branch: a fixed-size mark centred on its position.
 */
public class EditableBranch extends AbstractBaseStateEditable<OMBranch> {

	private static final Set<String> affectedProperties = Utilities.createHashSet("x", "y");

	public EditableBranch(OMBranch model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}
}
