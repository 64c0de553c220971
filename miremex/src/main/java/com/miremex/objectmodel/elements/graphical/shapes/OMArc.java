package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.IRadiusXYCode;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.IScaled3DCode;
import com.miremex.objectmodel.elements.graphical.IZHeightCode;

/**
 * A part of an ellipse outline centred at (x, y), from a start angle through a sweep angle, both in
 * degrees clockwise on the screen; filled, it is the wedge to the centre.
 */
public interface OMArc extends IFillable, IRadiusXYCode, IRotatable, IScaled3DCode, IZHeightCode, IFillMaterialEnabled,
		OMAbstractLineStyledShape {

	double getStartAngle();

	void setStartAngle(double startAngle);

	double getAngle();

	void setAngle(double angle);

	double getDZ();

	void setDZ(double dZ);

	Integer getFillColor();

	double getZ();

	double getZHeight();

	String getZCode();
}
