package com.miremex.graphicaleditor.editable.presentation;

import com.miremex.objectmodel.elements.graphical.shapes.lines.Curve;

/**
 * Editable of a curve: a polyline whose points are edited as the curve's points and control
 * points; the curve editor and its point operations tell it from a plain polyline by this type.
 */
public class EditableCurve extends EditablePolyline<Curve> {

	public EditableCurve(Curve curve) {
		super(curve);
	}
}
