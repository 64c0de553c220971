/*
 * Holds an oval wall's centre, radii, rotation, height, line colour, width, material and filling
 * type as public fields with getters returning them unchanged; only getX, getY and getZ override
 * Preview3dDto members, and the class carries no string codes.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.Preview3dDto;

/**
 * Preview DTO of an OvalWall element, filled by OMConverter.convertOvalWall.
 */
public class OvalWallDto extends Preview3dDto {
    public double x;
    public double y;
    public double z;
    /**
     * Boxed, so an unset colour is null, while the primitive lineWidth and zHeight read 0.0 when
     * unset.
     */
    public Integer lineColor;
    public double lineWidth;
    public WallFillingTypeEnum fillingType;
    public double zHeight;
    public float rotation;
    public double radiusX;
    public double radiusY;
    /**
     * Stored apart from radiusX and radiusY; isCircle returns only this flag.
     */
    public boolean circle;
    public MaterialEnum lineMaterial;

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    public Integer getLineColor() {
        return lineColor;
    }

    public double getLineWidth() {
        return lineWidth;
    }

    public WallFillingTypeEnum getFillingType() {
        return fillingType;
    }

    public double getZHeight() {
        return zHeight;
    }

    public float getRotation() {
        return rotation;
    }

    public double getRadiusX() {
        return radiusX;
    }

    public double getRadiusY() {
        return radiusY;
    }

    public boolean isCircle() {
        return circle;
    }

    public MaterialEnum getLineMaterial() {
        return lineMaterial;
    }
}
