package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IPointableDifference;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;

/**
 * A level gate, drawn and edited by its two ends: its position and the end (dX, dY) from it.
 */
public class EditableLevelGate extends AbstractOriginableEditable<LevelGate> implements IPointableDifference {

	public EditableLevelGate(LevelGate gate) {
		super(gate);
	}
}
