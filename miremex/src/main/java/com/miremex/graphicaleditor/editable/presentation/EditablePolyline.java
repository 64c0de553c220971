/*
 * Makes a polyline of any Polyline subtype editable and lists the properties that edits to its
 * position or point list change.
 */
package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.graphicaleditor.Utilities;
import com.miremex.graphicaleditor.editable.IPointablePolylineModel;
import com.miremex.objectmodel.elements.graphical.shapes.lines.Polyline;

import java.util.Set;

public class EditablePolyline<T extends Polyline> extends AbstractGroupableEditable<T> implements
		IPointablePolylineModel {

	/**
	 * Names the position properties plus the point list change event; one set is shared by all
	 * instances.
	 */
	private static final Set<String> affectedProperties = Utilities.createHashSet(new String[] { "x", "y",
			"pointlist changed" });

	public EditablePolyline(T polyline) {
		super(polyline);
	}

	@Override
	public Set<String> getAffectedProperties() {
		return affectedProperties;
	}

}
