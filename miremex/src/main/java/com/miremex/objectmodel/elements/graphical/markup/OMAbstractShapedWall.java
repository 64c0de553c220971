package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.IRotatable;

/**
 * <p>Interface for a wall with specific shapes.</p>
 */
public interface OMAbstractShapedWall extends IRotatable, OMAbstractWall {

    /**
     * <p>Returns the rotation angle of this element.</p>
     *
     * @return the rotation angle of this element
     */
    @Override
    float getRotation();

    /**
     * <p>Sets the rotation angle of this element.</p>
     *
     * @param rotation the rotation angle of this element to define
     */
    @Override
    void setRotation(float rotation);

    /**
     * <p>Returns the code that calculates rotation value.</p>
     *
     * @return rotation calculation code
     */
    @Override
    String getRotationCode();

    /**
     * <p>Sets the code that calculates rotation value.</p>
     *
     * @param rotationCode rotation calculation code
     */
    @Override
    void setRotationCode(String rotationCode);
}
