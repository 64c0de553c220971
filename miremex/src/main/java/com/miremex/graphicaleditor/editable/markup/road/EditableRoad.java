/*
 * Editable for a road made of connectable segments, marked as something roads can connect to.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.editable.EditableConnectableSegments;
import com.miremex.objectmodel.elements.graphical.markup.road.Road;

public class EditableRoad extends EditableConnectableSegments<Road> implements RoadConnectable {
	public EditableRoad(Road model) {
		super(model);
	}
}
