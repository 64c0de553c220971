package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IPointableDifference;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.FlowStatistics;

/**
 * Editable flow statistics; point editing comes from IPointableDifference, and it has no members
 * of its own.
 */
public class EditableFlowStatistics extends AbstractOriginableEditable<FlowStatistics> implements IPointableDifference {

	public EditableFlowStatistics(FlowStatistics model) {
		super(model);
	}

}
