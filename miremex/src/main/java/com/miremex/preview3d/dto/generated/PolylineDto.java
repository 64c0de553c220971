/*
 * Holds a polyline shape's anchor, points, closed flag, stroke, fill, arrow styles, height,
 * materials and several string codes as public fields, each returned unchanged by its getter.
 * IPolylineDto exposes the point list, IScaleableDto the three scale codes, and Preview3dDto the
 * coordinates, codes and replication code, so generic code can place and scale it without knowing
 * this type.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.preview3d.dto.base.IPolylineDto;
import com.miremex.preview3d.dto.base.IScaleableDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

/**
 * Preview DTO of a Polyline element, filled by OMConverter.convertPolyline.
 */
public class PolylineDto extends Preview3dDto implements IPolylineDto, IScaleableDto {
    public double x;
    public double y;
    public String xCode;
    public String yCode;
    public String replicationCode;
    public double lineWidth;
    public Integer lineColor;
    public EnumLineStyle lineStyle;
    public String scaleXCode;
    public String scaleYCode;
    /**
     * Arrow styles are bare ints with no range check here and read 0 when unset.
     */
    public int beginArrowStyle;
    public int endArrowStyle;
    public String rotationCode;
    /**
     * closed is kept apart from pointList; no getter alters the points according to it.
     */
    public boolean closed;
    /**
     * Stored by reference, so getPointList returns the same object that was assigned and edits to
     * it reach this DTO.
     */
    public GPointList3D pointList;
    /**
     * fillColor is boxed and may be null, as may lineColor; the fill and line materials are null
     * enum references when unset.
     */
    public Integer fillColor;
    public double z;
    public String zCode;
    public double zHeight;
    public String scaleZCode;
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

    public int getBeginArrowStyle() {
        return beginArrowStyle;
    }

    public int getEndArrowStyle() {
        return endArrowStyle;
    }

    public String getRotationCode() {
        return rotationCode;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public GPointList3D getPointList() {
        return pointList;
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

    @Override
    public String getScaleZCode() {
        return scaleZCode;
    }

    public MaterialEnum getFillMaterial() {
        return fillMaterial;
    }

    public MaterialEnum getLineMaterial() {
        return lineMaterial;
    }
}
