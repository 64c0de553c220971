/*
 * Carries a rectangle's geometry and styling for the 3D preview in public fields, each returned
 * unchanged by its getter. Alongside the numeric x, y, z and size fields it holds String code
 * fields. The getters for the x, y, z, scale and replication codes are overrides that serve
 * IScaleableDto; rotationCode has no such override. Unset fields keep Java defaults, so any code
 * field may be null.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.preview3d.dto.base.IScaleableDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

/**
 * Preview DTO of a Rectangle element, filled by OMConverter.convertRectangle.
 */
public class RectangleDto extends Preview3dDto implements IScaleableDto {
    public double x;
    public double y;
    /**
     * Each code string sits beside a numeric value such as x or y. Both are stored, and nothing
     * here decides which one applies.
     */
    public String xCode;
    public String yCode;
    public String replicationCode;
    public double lineWidth;
    public Integer lineColor;
    public EnumLineStyle lineStyle;
    /**
     * The three scale codes are returned for IScaleableDto and have no numeric counterpart in this
     * class.
     */
    public String scaleXCode;
    public String scaleYCode;
    public double width;
    public double height;
    public String scaleZCode;
    /**
     * rotation is a float, and rotationCode is a plain getter that serves no interface.
     */
    public float rotation;
    public String rotationCode;
    /**
     * fillColor and lineColor are boxed, so null stands apart from a colour value of 0.
     */
    public Integer fillColor;
    public double z;
    public String zCode;
    /**
     * zHeight is kept apart from z and from height, which the 2D size fields width and height use.
     */
    public double zHeight;
    /**
     * The fill and line materials are separate from the colours and stay null when unset.
     */
    public MaterialEnum fillMaterial;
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
    public String getXCode() {
        return xCode;
    }

    @Override
    public String getYCode() {
        return yCode;
    }

    @Override
    public String getReplicationCode() {
        return replicationCode;
    }

    public double getLineWidth() {
        return lineWidth;
    }

    public Integer getLineColor() {
        return lineColor;
    }

    public EnumLineStyle getLineStyle() {
        return lineStyle;
    }

    @Override
    public String getScaleXCode() {
        return scaleXCode;
    }

    @Override
    public String getScaleYCode() {
        return scaleYCode;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    @Override
    public String getScaleZCode() {
        return scaleZCode;
    }

    public float getRotation() {
        return rotation;
    }

    public String getRotationCode() {
        return rotationCode;
    }

    public Integer getFillColor() {
        return fillColor;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public String getZCode() {
        return zCode;
    }

    public double getZHeight() {
        return zHeight;
    }

    public MaterialEnum getFillMaterial() {
        return fillMaterial;
    }

    public MaterialEnum getLineMaterial() {
        return lineMaterial;
    }
}
