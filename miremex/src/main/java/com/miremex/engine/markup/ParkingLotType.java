package com.miremex.engine.markup;

/** The type of parking lot spaces */
public enum ParkingLotType {

    /** Parking spaces are parallel to the adjacent road */
    PARKING_LOT_PARALLEL,

    /** Parking spaces are perpendicular to the adjacent road */
    PARKING_LOT_PERPENDICULAR,

    /** Parking spaces are diagonal to the adjacent road */
    PARKING_LOT_DIAGONAL,
}
