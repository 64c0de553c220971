package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.IRadiusXY;

/**
 * <p>Interface of a wall with an elliptical shape.</p>
 */
public interface OMOvalWall extends IRadiusXY, OMAbstractShapedWall {

    /**
     * <p>Indicates whether the wall is circular.</p>
     *
     * @return the circular state of this element
     */
    @Override
    boolean isCircle();

    /**
     * <p>Defines whether the wall is circular.</p>
     *
     * @param circle the circular state of this element to set
     */
    @Override
    void setCircle(boolean circle);

    /**
     * <p>Returns the X radius of this element.</p>
     *
     * @return the X radius of this element
     */
    @Override
    double getRadiusX();

    /**
     * <p>Sets the X radius of this element.</p>
     *
     * @param radiusX a new X radius to set
     */
    @Override
    void setRadiusX(double radiusX);

    /**
     * <p>Returns the Y radius of this element.</p>
     *
     * @return the Y radius of this element
     */
    @Override
    double getRadiusY();

    /**
     * <p>Sets the Y radius of this element.</p>
     *
     * @param radiusY a new Y radius to set
     */
    @Override
    void setRadiusY(double radiusY);
}
