/*
 * Holds a queue serpentine's position, point list, capacity flag and belt barrier colour as public
 * fields, with getPointList fulfilling IPolylineDto and every getter returning its field
 * unchanged.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.preview3d.dto.base.IPolylineDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

/**
 * Preview DTO of a QueueSerpentine element, filled by OMConverter.convertQueueSerpentine.
 */
public class QueueSerpentineDto extends Preview3dDto implements IPolylineDto {
    public double x;
    public double y;
    public double z;
    public GPointList3D pointList;
    public boolean limitedCapacity;
    /**
     * Boxed Integer, so an unset colour reads as null rather than 0.
     */
    public Integer beltBarrierColor;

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

    public Integer getBeltBarrierColor() {
        return beltBarrierColor;
    }
}
