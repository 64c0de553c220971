/*
 * Holds a bus stop's placement for the 3D preview in public fields set by
 * OMConverter.convertBusStop. Only the x, y and z getters override Preview3dDto, so its code
 * getters keep returning the base class's null.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.preview3d.dto.base.Preview3dDto;

/**
 * Preview DTO of a BusStop element, filled by OMConverter.convertBusStop.
 */
public class BusStopDto extends Preview3dDto {
    public double x;
    public double y;
    public double z;
    public double offset;
    public boolean onForwardSide;
    public double length;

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

    public double getOffset() {
        return offset;
    }

    public boolean isOnForwardSide() {
        return onForwardSide;
    }

    public double getLength() {
        return length;
    }
}
