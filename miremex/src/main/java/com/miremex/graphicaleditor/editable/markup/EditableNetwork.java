package com.miremex.graphicaleditor.editable.markup;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;

import java.util.Set;

/**
 * Editable of a network of markup: the network editor moves and scales its members, the network
 * itself reports no property of its own.
 */
public class EditableNetwork extends AbstractGraphicalEditable<OMNetwork> {

	public EditableNetwork(OMNetwork network) {
		super(network);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return null;
	}
}
