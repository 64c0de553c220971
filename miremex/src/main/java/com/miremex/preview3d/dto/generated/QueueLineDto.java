/*
 * Holds a queue line's position, point list, segments, capacity and control-point flags and
 * exceeded-queue policy as public fields; IPolylineDto and ISegmentableDto expose the points and
 * segments, and each getter returns its field unchanged.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ExceededQueuePolicyEnum;
import com.miremex.preview3d.dto.base.IPolylineDto;
import com.miremex.preview3d.dto.base.ISegmentableDto;
import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.ui.RoadSegment;

import java.util.List;

/**
 * Preview DTO of a QueueLine element, filled by OMConverter.convertQueueLine.
 */
public class QueueLineDto extends Preview3dDto implements IPolylineDto, ISegmentableDto {
    public double x;
    public double y;
    public double z;
    public GPointList3D pointList;
    /**
     * Primitive flags read false when unassigned.
     */
    public boolean limitedCapacity;
    public boolean controlPoints;
    /**
     * An enum reference, null when no policy was assigned.
     */
    public ExceededQueuePolicyEnum exceededQueuePolicy;
    /**
     * Returned by reference, not copied, so edits through getSegments change this DTO.
     */
    public List<RoadSegment> segments;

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

    @Override
    public GPointList3D getPointList() {
        return pointList;
    }

    public boolean isLimitedCapacity() {
        return limitedCapacity;
    }

    public boolean isControlPoints() {
        return controlPoints;
    }

    public ExceededQueuePolicyEnum getExceededQueuePolicy() {
        return exceededQueuePolicy;
    }

    @Override
    public List<RoadSegment> getSegments() {
        return segments;
    }
}
