/*
 * Edits a pathway as a pointable polyline through the plain graphical base class. It reports no
 * affected-property set.
 */
package com.miremex.graphicaleditor.editable.markup.ped;

import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IPointablePolylineModel;
import com.miremex.objectmodel.elements.graphical.markup.Pathway;

import java.util.Set;

public class EditablePathway extends AbstractGraphicalEditable<Pathway> implements IPointablePolylineModel {

	public EditablePathway(Pathway model) {
		super(model);
	}

	@Override
	public Set<String> getAffectedProperties() {
		// unsupported
		return null;
	}
}
