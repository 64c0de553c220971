/*
 * Holds a storage tank's position, diameter, height, line colour and line material, each returned
 * as stored by its getter.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.Preview3dDto;

public class StorageTankDto extends Preview3dDto {
    public double x;
    public double y;
    public double z;
    /**
     * Can be null, unlike the primitive sizes below, which read 0.0 when unset.
     */
    public Integer lineColor;
    public double diameter;
    public double height;
    public MaterialEnum lineMaterial;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Integer getLineColor() {
        return lineColor;
    }

    public double getDiameter() {
        return diameter;
    }

    public double getHeight() {
        return height;
    }

    public MaterialEnum getLineMaterial() {
        return lineMaterial;
    }
}
