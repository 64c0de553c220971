/*
 * Carries a rectangular wall's position, size, line styling and filling type for the 3D preview in
 * public fields. Each field is returned unchanged by its getter. Only getX, getY and getZ override
 * Preview3dDto, and the class implements no container or connection interface.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.Preview3dDto;

/**
 * Preview DTO of a RectangleWall element, filled by OMConverter.convertRectangleWall.
 */
public class RectangleWallDto extends Preview3dDto {
    public double x;
    public double y;
    public double z;
    /**
     * lineColor is boxed and may be null, while lineWidth defaults to 0.0.
     */
    public Integer lineColor;
    public double lineWidth;
    /**
     * fillingType is null until set.
     */
    public WallFillingTypeEnum fillingType;
    /**
     * zHeight is a separate field from z and from the 2D height.
     */
    public double zHeight;
    /**
     * rotation is a float and is returned as one.
     */
    public float rotation;
    public double width;
    public double height;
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

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public MaterialEnum getLineMaterial() {
        return lineMaterial;
    }
}
