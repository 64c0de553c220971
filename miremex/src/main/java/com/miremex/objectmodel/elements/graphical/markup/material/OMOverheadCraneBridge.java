package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.units.LengthUnits;

/**
 * One bridge of an overhead crane. getCrane leads back to the owning crane, whose getBridges
 * returns this type.
 */
public interface OMOverheadCraneBridge extends OMAbstractMarkup {

    /** The crane the bridge belongs to. */
    OMOverheadCrane getCrane();

    /** The initial location of the trolley. The number is added into coordinates of the bridge parking position. */
    IUnitValue<Double, LengthUnits> getTrolleyLocation();

    /** The bridge parking position on the Runway. The coordinate starts from the start point of the crane. */
    IUnitValue<Double, LengthUnits> getParkingPosition();

    /** The color of the trolley in the same format that is used to store an MireMex color. */
    Integer getColor();

    /** The color of the trolley in the same format that is used to store an MireMex color. */
    void setColor(Integer integer);

    /**
     * String color code of this bridge, paired with the Integer value from getColor.
     */
    String getColorCode();

    void setColorCode(String s);
    /**
     * Set the value of trolleyLocation
     * The initial location of the trolley. The number is added into coordinates of the bridge parking position.
     */
    void setTrolleyLocation(IUnitValue<Double, LengthUnits> trolleyLocation);

    /**
     * Set the value of parkingPosition
     * The bridge parking position on the Runway. The coordinate starts from the start point of the crane.
     */
    void setParkingPosition(IUnitValue<Double, LengthUnits> parkingPosition);
}
