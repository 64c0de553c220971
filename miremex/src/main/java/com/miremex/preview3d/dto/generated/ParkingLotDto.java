/*
 * Holds a parking lot's position, offset, side, parking type, angle, space count, space length and
 * forceLeaving flag as public fields, each returned unchanged by its getter; only getX, getY and
 * getZ override Preview3dDto members.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.road.ParkingTypeEnum;
import com.miremex.preview3d.dto.base.Preview3dDto;

/**
 * Preview DTO of a ParkingLot element, filled by OMConverter.convertParkingLot.
 */
public class ParkingLotDto extends Preview3dDto {
    public double x;
    public double y;
    public double z;
    public double offset;
    public boolean onForwardSide;
    /**
     * Enum reference, null if never assigned.
     */
    public ParkingTypeEnum type;
    /**
     * Ints read 0 and booleans false when unassigned, so an unset angle or count cannot be told
     * apart from an explicit zero.
     */
    public int diagonalParkingAngle;
    public int parkingSpaceCount;
    public double parkingSpaceLength;
    public boolean forceLeaving;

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

    public ParkingTypeEnum getType() {
        return type;
    }

    public int getDiagonalParkingAngle() {
        return diagonalParkingAngle;
    }

    public int getParkingSpaceCount() {
        return parkingSpaceCount;
    }

    public double getParkingSpaceLength() {
        return parkingSpaceLength;
    }

    public boolean isForceLeaving() {
        return forceLeaving;
    }
}
