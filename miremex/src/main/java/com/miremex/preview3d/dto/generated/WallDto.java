/*
 * Holds a wall's position, line colour, width and material, filling type, z height, a
 * control-points flag, a closed flag, its 3D point list and a list of RoadSegment objects.
 * getPointList and getSegments carry @Override for the IPolylineDto and ISegmentableDto contracts,
 * and like every other getter here they return the stored field itself rather than a copy.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.markup.WallFillingTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IPolylineDto;
import com.miremex.preview3d.dto.base.ISegmentableDto;
import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.ui.RoadSegment;

import java.util.List;

public class WallDto extends Preview3dDto implements IPolylineDto, ISegmentableDto {
    public double x;
    public double y;
    public double z;
    public Integer lineColor;
    public double lineWidth;
    public WallFillingTypeEnum fillingType;
    public double zHeight;
    public boolean controlPoints;
    /**
     * pointList and segments are null until assigned, and nothing here keeps them consistent with
     * each other or with the closed flag.
     */
    public GPointList3D pointList;
    public boolean closed;
    public List<RoadSegment> segments;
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

    public double getLineWidth() {
        return lineWidth;
    }

    public WallFillingTypeEnum getFillingType() {
        return fillingType;
    }

    public double getZHeight() {
        return zHeight;
    }

    public boolean isControlPoints() {
        return controlPoints;
    }

    @Override
    public GPointList3D getPointList() {
        return pointList;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public List<RoadSegment> getSegments() {
        return segments;
    }

    public MaterialEnum getLineMaterial() {
        return lineMaterial;
    }
}
