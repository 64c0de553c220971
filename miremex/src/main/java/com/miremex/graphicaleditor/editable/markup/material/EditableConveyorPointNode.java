/*
 * Editable for a conveyor point node; it adds nothing to the shared connectable behavior, so its
 * connection bounds follow the origin's path moved to the model's location.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.material.ConveyorPointNode;

public class EditableConveyorPointNode extends AbstractEditableConveyorConnectable<ConveyorPointNode>  {

	public EditableConveyorPointNode(ConveyorPointNode model) {
		super(model);
	}
}
