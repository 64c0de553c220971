/*
 * Exposes a turn station through the shared diameter-based conveyor node editing and adds nothing
 * of its own.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.material.TurnStation;

public class EditableTurnStation extends AbstractEditableDiameterConveyorNode<TurnStation> {

	public EditableTurnStation(TurnStation model) {
		super(model);
	}

}
