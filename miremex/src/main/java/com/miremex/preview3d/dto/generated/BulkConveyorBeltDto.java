/*
 * Holds a conveyor belt's 3D preview state in public fields: position, line color and material,
 * width, point list, stand options, a control-points flag and road segments. Each getter returns
 * its field exactly as stored, with no copying, defaulting or checking, so whatever was last
 * assigned is what readers through Preview3dDto, IPolylineDto and ISegmentableDto see.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IPolylineDto;
import com.miremex.preview3d.dto.base.ISegmentableDto;
import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.ui.RoadSegment;

import java.util.List;

/**
 * Polyline DTO whose shape is pointList. Its position comes from the base getters and its segments
 * from ISegmentableDto.
 */
public class BulkConveyorBeltDto extends Preview3dDto implements IPolylineDto, ISegmentableDto {
    /**
     * Until assigned, the primitive fields keep Java defaults: the doubles read 0.0 and the
     * booleans false, so an unset DTO reports position 0,0,0 and zero width.
     */
    public double x;
    public double y;
    public double z;
    /**
     * lineColor and lineMaterial can be null, unlike width and the flags.
     */
    public Integer lineColor;
    public double width;
    public GPointList3D pointList;
    public boolean drawStands;
    public double standsLevel;
    public boolean controlPoints;
    public List<RoadSegment> segments;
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

    /**
     * Returns the boxed value as stored; assigning the result to an int unboxes it and throws
     * NullPointerException when no color was set.
     */
    public Integer getLineColor() {
        return lineColor;
    }

    public double getWidth() {
        return width;
    }

    @Override
    public GPointList3D getPointList() {
        return pointList;
    }

    public boolean isDrawStands() {
        return drawStands;
    }

    public double getStandsLevel() {
        return standsLevel;
    }

    public boolean isControlPoints() {
        return controlPoints;
    }

    /**
     * Returns the stored list itself, which may be null, and edits made through it change this
     * DTO.
     */
    @Override
    public List<RoadSegment> getSegments() {
        return segments;
    }

    public MaterialEnum getLineMaterial() {
        return lineMaterial;
    }


}
