/*
 * Holds one bridge's position, parkingPosition, trolleyLocation and a nullable colour as public
 * fields, with getters that return each field unchanged and x, y, z exposed through Preview3dDto.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.preview3d.dto.base.Preview3dDto;

/**
 * Preview DTO of an OverheadCraneBridge element, filled by OMConverter.convertOverheadCraneBridge.
 */
public class OverheadCraneBridgeDto extends Preview3dDto {
    public double x;
    public double y;
    public double z;
    public double parkingPosition;
    public double trolleyLocation;
    /**
     * Boxed Integer, null when no colour was set.
     */
    public Integer color;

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

    public double getParkingPosition() {
        return parkingPosition;
    }

    public double getTrolleyLocation() {
        return trolleyLocation;
    }

    public Integer getColor() {
        return color;
    }
}
