/*
 * Group of escalators handled as one orderable, rotatable markup element. Shared geometry, slope,
 * speed, balustrade settings and per-direction pedestrian behavior live on the group, while each
 * OMEscalator child holds only its movement direction. The group also links to an upper OMLevel.
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.IOrderableContainer;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.IRotatable;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.units.SpeedUnits;

import java.util.Collection;
import java.util.List;

public interface OMEscalatorGroup extends IOrderableContainer, IRotatable, OMAbstractMarkup {

    /**
     * Angle and rise are both stored as doubles, next to a slopeType that takes ANGLE or RISE.
     */
    double getAngle();
    void setAngle(double angle);

    List<OMEscalator> getAnimationLayerElements();

    Integer getBalustradeColor();
    void setBalustradeColor(Integer balustradeColor);

    /**
     * Children and escalators both yield OMEscalator; getChildren returns a Collection,
     * getEscalators a List.
     */
    Collection<OMEscalator> getChildren();
    List<OMEscalator> getEscalators();

    double getInternalBalustradeWidth();
    void setInternalBalustradeWidth(double internalBalustradeWidth);

    double getLeftBalustradeWidth();
    void setLeftBalustradeWidth(double leftBalustradeWidth);

    double getLength();
    void setLength(double length);

    double getLowerLandingLength();
    void setLowerLandingLength(double lowerLandingLength);

    /**
     * Read-only: no setter is declared for the escalator count.
     */
    int getNumberOfEscalators();

    EscalatorPedestrianBehavior getPedestrianBehaviorDown();
    void setPedestrianBehaviorDown(EscalatorPedestrianBehavior pedestrianBehaviorDown);

    EscalatorPedestrianBehavior getPedestrianBehaviorUp();
    void setPedestrianBehaviorUp(EscalatorPedestrianBehavior pedestrianBehaviorUp);

    double getRightBalustradeWidth();
    void setRightBalustradeWidth(double rightBalustradeWidth);

    double getRise();
    void setRise(double rise);

    /**
     * Rotation has a float value and a String code form, both settable.
     */
    float getRotation();
    void setRotation(float rotation);

    String getRotationCode();
    void setRotationCode(String rotationCode);

    EscalatorSlopeTypeEnum getSlopeType();
    void setSlopeType(EscalatorSlopeTypeEnum slopeType);

    boolean isSolidBalustrade();
    void setSolidBalustrade(boolean solidBalustrade);

    /**
     * Speed is an ICodeUnitValue with a wildcard value type, unlike the IUnitValue step depth.
     */
    ICodeUnitValue<?, SpeedUnits> getSpeed();
    void setSpeed(ICodeUnitValue<?, SpeedUnits> speed); 

    IUnitValue<Double, LengthUnits> getStepDepth();
    void setStepDepth(IUnitValue<Double, LengthUnits> stepDepth);

    double getUpperLandingLength();
    void setUpperLandingLength(double upperLandingLength);

    OMLevel getUpperLevel();
    void setUpperLevel(OMLevel level);

    /**
     * Walking percentages are held only as String codes, one for each direction.
     */
    String getWalkingPercentageDownCode();
    void setWalkingPercentageDownCode(String walkingPercentageDownCode);

    String getWalkingPercentageUpCode();
    void setWalkingPercentageUpCode(String walkingPercentageUpCode);

    double getWidth();
    void setWidth(double width);
}
