/*
 * Holds a slope's start point, its dX, dY and dZ offsets, two angles and a type, each read back by
 * a getter without any conversion.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.SlopeTypeEnum;
import com.miremex.preview3d.dto.base.Preview3dDto;

public class SlopeDto extends Preview3dDto {
    public double x;
    public double y;
    public double dX;
    public double dY;
    public double dZ;
    public double angleZ;
    public double angleX;
    /**
     * Left null until assigned, unlike the double fields, which start at 0.0.
     */
    public SlopeTypeEnum type;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getDX() {
        return dX;
    }

    public double getDY() {
        return dY;
    }

    public double getDZ() {
        return dZ;
    }

    public double getAngleZ() {
        return angleZ;
    }

    public double getAngleX() {
        return angleX;
    }

    public SlopeTypeEnum getType() {
        return type;
    }
}
