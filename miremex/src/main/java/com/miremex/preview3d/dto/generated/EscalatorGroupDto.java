/*
 * Describes a group of escalators through public fields. These cover position, step depth, slope
 * type, angle and rise, up and down pedestrian behaviors, width and length, lower and upper
 * landing lengths, left, right and internal balustrade widths, rotation, balustrade color and
 * solidity, an escalator count and child ids. Each getter returns its field as stored; none
 * computes a value from the others. getX, getY, getZ and getChildren override inherited or
 * IContainerDto members.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorPedestrianBehavior;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorSlopeTypeEnum;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

public class EscalatorGroupDto extends Preview3dDto implements IContainerDto {
    public double x;
    public double y;
    public double z;
    public double stepDepth;
    /**
     * slopeType, angle and rise are stored side by side. This class does not derive one from
     * another or check that they agree, so all three must be set by whoever fills the DTO.
     */
    public EscalatorSlopeTypeEnum slopeType;
    public double angle;
    public double rise;
    /**
     * There is one behavior per direction, and either may be null because both are enum
     * references.
     */
    public EscalatorPedestrianBehavior pedestrianBehaviorUp;
    public EscalatorPedestrianBehavior pedestrianBehaviorDown;
    public double width;
    public double length;
    /**
     * The two landing lengths are held separately from the overall length.
     */
    public double lowerLandingLength;
    public double upperLandingLength;
    /**
     * There are three balustrade widths: left, right and internal. They are independent doubles
     * that default to 0.
     */
    public double leftBalustradeWidth;
    public double rightBalustradeWidth;
    public double internalBalustradeWidth;
    public float rotation;
    /**
     * A boxed color, so it can be null. solidBalustrade is a primitive and defaults to false.
     */
    public Integer balustradeColor;
    public boolean solidBalustrade;
    /**
     * An int count that reads 0 when it is never set. The class does not check it against the
     * children list.
     */
    public int numberOfEscalators;
    public List<Long> children;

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

    public double getStepDepth() {
        return stepDepth;
    }

    public EscalatorSlopeTypeEnum getSlopeType() {
        return slopeType;
    }

    public double getAngle() {
        return angle;
    }

    public double getRise() {
        return rise;
    }

    public EscalatorPedestrianBehavior getPedestrianBehaviorUp() {
        return pedestrianBehaviorUp;
    }

    public EscalatorPedestrianBehavior getPedestrianBehaviorDown() {
        return pedestrianBehaviorDown;
    }

    public double getWidth() {
        return width;
    }

    public double getLength() {
        return length;
    }

    public double getLowerLandingLength() {
        return lowerLandingLength;
    }

    public double getUpperLandingLength() {
        return upperLandingLength;
    }

    public double getLeftBalustradeWidth() {
        return leftBalustradeWidth;
    }

    public double getRightBalustradeWidth() {
        return rightBalustradeWidth;
    }

    public double getInternalBalustradeWidth() {
        return internalBalustradeWidth;
    }

    public float getRotation() {
        return rotation;
    }

    public Integer getBalustradeColor() {
        return balustradeColor;
    }

    public boolean isSolidBalustrade() {
        return solidBalustrade;
    }

    public int getNumberOfEscalators() {
        return numberOfEscalators;
    }

    @Override
    public List<Long> getChildren() {
        return children;
    }


}
