/*
 * Holds a line shape's anchor, the offsets dX, dY and dZ, stroke settings, arrow styles, height,
 * material and several string codes as public fields, each returned unchanged by its getter.
 * IScaleableDto ties the three scale code getters, and Preview3dDto the coordinate and code
 * getters, to shared contracts, so generic code can read a line without casting to this class.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.preview3d.dto.base.IScaleableDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

/**
 * Preview DTO of a Line element, filled by OMConverter.convertLine.
 */
public class LineDto extends Preview3dDto implements IScaleableDto {
    public double x;
    public double y;
    public String xCode;
    public String yCode;
    public String replicationCode;
    public double lineWidth;
    /**
     * Boxed, so null means no colour was set, while the primitive lineWidth beside it reads 0.0
     * when unset.
     */
    public Integer lineColor;
    public EnumLineStyle lineStyle;
    /**
     * Each scale code is a separate nullable String; any axis not assigned stays null.
     */
    public String scaleXCode;
    public String scaleYCode;
    /**
     * Arrow styles are plain ints with no enum or range check here, and read 0 when unset.
     */
    public int beginArrowStyle;
    public int endArrowStyle;
    public String rotationCode;
    /**
     * dX, dY and dZ are stored apart from x, y and z; their getters return them as is and compute
     * nothing from the anchor.
     */
    public double dX;
    public double dY;
    public double dZ;
    public double z;
    public String zCode;
    public double zHeight;
    public String scaleZCode;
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

    public int getBeginArrowStyle() {
        return beginArrowStyle;
    }

    public int getEndArrowStyle() {
        return endArrowStyle;
    }

    public String getRotationCode() {
        return rotationCode;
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

    @Override
    public String getScaleZCode() {
        return scaleZCode;
    }

    public MaterialEnum getLineMaterial() {
        return lineMaterial;
    }
}
