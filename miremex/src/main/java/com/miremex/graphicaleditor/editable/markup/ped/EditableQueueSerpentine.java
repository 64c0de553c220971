/*
 * Edits a serpentine queue as a pointable polyline through the originable base class. It reports
 * no affected-property set.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.IPointablePolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;

import java.util.Set;

public class EditableQueueSerpentine extends AbstractOriginableEditable<QueueSerpentine>
	implements IPointablePolylineModel {

	public EditableQueueSerpentine(QueueSerpentine model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		// unsupported
		return null;
	}

}
