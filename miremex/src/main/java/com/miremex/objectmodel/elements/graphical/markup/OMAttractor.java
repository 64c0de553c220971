/*
 * A markup element with a rotation angle and a rotation code string, held by area markups through
 * IAttractable.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.IRotatable;

public interface OMAttractor extends IRotatable, IMarkupElement, OMAbstractMarkup {

    @Override
    float getRotation();

    @Override
    void setRotation(float rotation);

    @Override
    String getRotationCode();

    @Override
    void setRotationCode(String rotationCode);
}
