/*
 * Rotatable service unit; rotation is kept as a float and also as a String code.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.graphical.IRotatable;

public interface OMServicePoint extends IRotatable, OMAbstractServiceUnit {

    float getRotation();
    void setRotation(float rotation);

    String getRotationCode();
    void setRotationCode(String rotationCode);
}
