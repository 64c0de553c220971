/*
 * Makes a group editable as a rotatable, centerable item with a zero center delta.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.ICenterable;
import com.miremex.graphicaleditor.editable.IRotatable;
import com.miremex.objectmodel.elements.graphical.shapes.Group;

public class EditableGroup extends AbstractGroupableRotatableEditable<Group> implements ICenterable, IRotatable {

	public EditableGroup(Group group) {
		super(group);
	}

	@Override
	public double[] getCenterDelta() {
		return Utilities.ZERO_DELTA;
	}

}
