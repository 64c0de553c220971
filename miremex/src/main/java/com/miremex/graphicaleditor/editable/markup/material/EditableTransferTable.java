/*
 * Exposes a transfer table through the shared conveyor-connectable editing behaviour and adds
 * nothing of its own.
 */
package com.miremex.graphicaleditor.editable.markup.material;

import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;

public class EditableTransferTable extends AbstractEditableConveyorConnectable<TransferTable> {

	public EditableTransferTable(TransferTable model) {
		super(model);
	}

}
