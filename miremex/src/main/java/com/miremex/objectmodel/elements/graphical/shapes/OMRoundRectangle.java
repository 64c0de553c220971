/*
 * Extends OMRectangle with a corner arc radius and its String radius code.
 */
package com.miremex.objectmodel.elements.graphical.shapes;

public interface OMRoundRectangle extends OMRectangle {
    public double getArcRadius();

    public void setArcRadius(double arcRadius);

    public String getRadiusCode();

    public void setRadiusCode(String radiusCode);
}
