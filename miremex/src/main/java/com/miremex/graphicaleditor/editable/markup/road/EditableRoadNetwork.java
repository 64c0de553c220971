package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadNetwork;

/**
 * Road network editable with no behaviour beyond its base class.
 */
public class EditableRoadNetwork extends AbstractGraphicalEditable<OMRoadNetwork> {
	public EditableRoadNetwork(OMRoadNetwork model) {
		super(model);
	}
}
