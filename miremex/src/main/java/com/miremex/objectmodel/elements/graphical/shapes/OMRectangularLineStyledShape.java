/*
 * Adds numeric width and height and a Z scale code to line-styled shapes; OMRectangle builds on
 * it.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

import com.miremex.objectmodel.elements.graphical.IScaled3DCode;

public interface OMRectangularLineStyledShape extends IScaled3DCode, OMAbstractLineStyledShape {
    public double getHeight();

    public void setHeight(double height);

    public String getScaleZCode();

    public void setScaleZCode(String scaleZCode);

    public double getWidth();

    public void setWidth(double width);
}
