/*
 * Exposes a turntable through the shared diameter-based conveyor node editing and adds nothing of
 * its own.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.material.Turntable;

public class EditableTurntable extends AbstractEditableDiameterConveyorNode<Turntable> {

	public EditableTurntable(Turntable model) {
		super(model);
	}

}
