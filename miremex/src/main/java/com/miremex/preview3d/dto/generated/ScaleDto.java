/*
 * Holds a scale ruler's placement, length, rotation, type, model length with its unit and scale
 * factor, plus a flag for inheritance from the parent agent type, each readable through a getter
 * that returns the stored field.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.RulerScaleTypeEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.preview3d.dto.base.Preview3dDto;

public class ScaleDto extends Preview3dDto {
    public double x;
    public double y;
    public double length;
    /**
     * Stored as float while every other numeric field here is double, so assigning a double value
     * needs a cast and loses precision.
     */
    public float rotation;
    public RulerScaleTypeEnum scaleType;
    public double modelLength;
    public LengthUnits lengthUnits;
    public double scale;
    public boolean inheritedFromParentAgentType;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getLength() {
        return length;
    }

    public float getRotation() {
        return rotation;
    }

    public RulerScaleTypeEnum getScaleType() {
        return scaleType;
    }

    public double getModelLength() {
        return modelLength;
    }

    public LengthUnits getLengthUnits() {
        return lengthUnits;
    }

    public double getScale() {
        return scale;
    }

    public boolean isInheritedFromParentAgentType() {
        return inheritedFromParentAgentType;
    }
}
