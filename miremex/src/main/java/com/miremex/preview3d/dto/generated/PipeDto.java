/*
 * Holds a pipe's position, diameter, nullable line colour, material and point list as public
 * fields with getters that return them unchanged; getPointList fulfils IPolylineDto, so
 * polyline-generic code can read the route without this type.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IPolylineDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

/**
 * Preview DTO of a Pipe element, filled by OMConverter.convertPipe.
 */
public class PipeDto extends Preview3dDto implements IPolylineDto {
    public double x;
    public double y;
    public double z;
    public Integer lineColor;
    /**
     * A primitive double, 0.0 when not assigned.
     */
    public double diameter;
    public GPointList3D pointList;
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

    public double getDiameter() {
        return diameter;
    }

    @Override
    public GPointList3D getPointList() {
        return pointList;
    }

    public MaterialEnum getLineMaterial() {
        return lineMaterial;
    }
}
