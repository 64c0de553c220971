/*
 * Rectangular wall contract that redeclares the resizable height and width getter and setter pairs
 * as plain doubles.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.IResizable;

public interface OMRectangleWall extends IResizable, OMAbstractShapedWall {
    @Override
    double getHeight();

    @Override
    void setHeight(double value);

    @Override
    double getWidth();

    @Override
    void setWidth(double value);
}
