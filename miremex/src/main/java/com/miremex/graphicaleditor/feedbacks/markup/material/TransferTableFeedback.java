/*
 * Feedback for a transfer table; it uses the controlled conveyor node outline unchanged, typed to
 * the transfer table model and its editable.
 */
package com.miremex.graphicaleditor.feedbacks.markup.material;

import com.miremex.graphicaleditor.editable.markup.material.EditableTransferTable;
import com.miremex.objectmodel.elements.graphical.markup.material.TransferTable;

public class TransferTableFeedback extends
		AbstractControlledConveyorNodeFeedback<TransferTable, EditableTransferTable> {

	public TransferTableFeedback(EditableTransferTable editable) {
		super(editable);
	}

}
