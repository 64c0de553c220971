/*
 * Edits a position placed on a conveyor; all offset handling comes from EditableOffset, which
 * receives the model unchanged.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.graphicaleditor.editable.markup.EditableOffset;
import com.miremex.objectmodel.elements.graphical.markup.material.PositionOnConveyor;

public class EditablePositionOnConveyor 
	extends EditableOffset<PositionOnConveyor>
{
	public EditablePositionOnConveyor(PositionOnConveyor conveyorSplit) {
		super(conveyorSplit);
	}
}
