/*
 * Lane connector editable, edited as a polyline, whose validation rejects a six-point path whose
 * first and fourth points coincide; paths of any other size always pass.
 */
package com.miremex.graphicaleditor.editable.markup.road;

import com.miremex.graphicaleditor.editable.AbstractOriginableEditable;
import com.miremex.graphicaleditor.editable.INormalizablePolylineModel;
import com.miremex.graphicaleditor.editable.IPointablePolylineModel;
import com.miremex.graphicaleditor.editable.IValidateable;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.geometry.OMPointList;
import com.miremex.objectmodel.elements.graphical.markup.road.LaneConnector;
import com.miremex.util.GeometryUtils;

import java.util.Set;

public class EditableLaneConnector extends AbstractOriginableEditable<LaneConnector> implements INormalizablePolylineModel, IPointablePolylineModel, IValidateable {
	public EditableLaneConnector(LaneConnector model) {
		super(model);
	}

	@Override
	public boolean validate(Set<OMAbstractModelElement> elements) {
		OMPointList temp = (OMPointList) model.getPointList();

		// Only the six-point shape is checked, comparing points 0 and 3 with GeometryUtils.equals;
		// a match makes validate return false.
		if (temp.size() == 6) {
			return !GeometryUtils.equals(temp.get(0), temp.get(3));
		}

		return true;
	}
}
