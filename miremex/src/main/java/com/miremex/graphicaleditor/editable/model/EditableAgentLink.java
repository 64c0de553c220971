/*
 * Wraps an agent link model element as a graphical editable whose affected properties are reported
 * as null.
 */
package com.miremex.graphicaleditor.editable.model;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;

import java.util.Set;

public class EditableAgentLink extends AbstractGraphicalEditable<OMAgentLink> {
	
	public EditableAgentLink(OMAgentLink omET) {
		super(omET);
	}

	/**
	 * Returns null, not an empty set, to report that no properties are affected.
	 */
	@Override
	public Set<String> getAffectedProperties() {
		//no properties
		return null;
	}
	
}
