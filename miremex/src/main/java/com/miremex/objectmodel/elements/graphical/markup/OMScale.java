/*
 * Declares a scale markup element as getter and setter pairs for length, length units, model
 * length, rotation, scale and scale type, plus a read-only canonical scale and a flag for
 * inheriting from the parent agent type.
 */
package com.miremex.objectmodel.elements.graphical.markup;

import com.miremex.objectmodel.elements.graphical.OMAbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.units.LengthUnits;

public interface OMScale extends OMAbstractAnimationLayerElement {

    double getCanonicalScale();

    boolean isInheritedFromParentAgentType();

    void setInheritedFromParentAgentType(boolean value);

    double getLength();

    void setLength(double value);

    LengthUnits getLengthUnits();

    void setLengthUnits(LengthUnits value);

    double getModelLength();

    void setModelLength(double value);

    float getRotation();

    void setRotation(float value);

    double getScale();

    void setScale(double value);

    /**
     * Picks between the RulerScaleTypeEnum modes: a scale computed from lengths, or a scale set
     * explicitly.
     */
    RulerScaleTypeEnum getScaleType();

    void setScaleType(RulerScaleTypeEnum value);
}
