/*
 * Holds a path's position, point list, segments, type, width, line settings, transporter limit and
 * graph links as public fields with pass-through getters. It is reachable through four interfaces:
 * IConnectableDto for incoming and outgoing ids, IConnectionDto for source and target,
 * IPolylineDto for the point list and ISegmentableDto for the segments, so each consumer reads
 * only the slice it needs. Every getter returns its field without copying.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.markup.PathTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IConnectableDto;
import com.miremex.preview3d.dto.base.IConnectionDto;
import com.miremex.preview3d.dto.base.IPolylineDto;
import com.miremex.preview3d.dto.base.ISegmentableDto;
import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.ui.RoadSegment;

import java.util.List;

/**
 * Preview DTO of a Path element, filled by OMConverter.convertPath.
 */
public class PathDto extends Preview3dDto implements IConnectableDto, IConnectionDto, IPolylineDto, ISegmentableDto {
    public double x;
    public double y;
    public double z;
    /**
     * Primitive flag, false unless assigned.
     */
    public boolean controlPoints;
    public Integer lineColor;
    public double lineWidth;
    public GPointList3D pointList;
    public PathTypeEnum pathType;
    public double width;
    public boolean bidirectional;
    /**
     * The flag and its value are separate fields; getLimitNumberOfTransportersValue returns the
     * int whether or not the flag is set, and it reads 0 when unset.
     */
    public boolean limitNumberOfTransporters;
    public int limitNumberOfTransportersValue;
    /**
     * segments, pointList and the id lists are shared references, so a caller that edits them
     * changes the DTO seen by every other reader.
     */
    public List<RoadSegment> segments;
    /**
     * source and target are boxed Long ids, so either may be null; unboxing them unchecked throws
     * NullPointerException.
     */
    public Long source;
    public Long target;
    public List<Long> incomingConnections;
    public List<Long> outgoingConnections;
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

    public boolean isControlPoints() {
        return controlPoints;
    }

    public Integer getLineColor() {
        return lineColor;
    }

    public double getLineWidth() {
        return lineWidth;
    }

    @Override
    public GPointList3D getPointList() {
        return pointList;
    }

    public PathTypeEnum getPathType() {
        return pathType;
    }

    public double getWidth() {
        return width;
    }

    public boolean isBidirectional() {
        return bidirectional;
    }

    public boolean isLimitNumberOfTransporters() {
        return limitNumberOfTransporters;
    }

    public int getLimitNumberOfTransportersValue() {
        return limitNumberOfTransportersValue;
    }

    @Override
    public List<RoadSegment> getSegments() {
        return segments;
    }

    @Override
    public Long getSource() {
        return source;
    }

    @Override
    public Long getTarget() {
        return target;
    }

    @Override
    public List<Long> getIncomingConnections() {
        return incomingConnections;
    }

    @Override
    public List<Long> getOutgoingConnections() {
        return outgoingConnections;
    }

    public MaterialEnum getLineMaterial() {
        return lineMaterial;
    }
}
