/*
 * Holds a robot's position, blocked-zone angles, arm reach, starting end-effector point and
 * colours as public fields, with plain getters that return them as stored. It fills IContainerDto
 * through getChildren, which returns the children list itself.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

public class RobotDto extends Preview3dDto implements IContainerDto {
    public double x;
    public double y;
    public double z;
    public boolean blockedZoneEnabled;
    public double blockedZoneStartAngle;
    public double blockedZoneAngle;
    public double maximumArmReach;
    public double initialEndEffectorX;
    public double initialEndEffectorY;
    public double initialEndEffectorZ;
    /**
     * Boxed Integer, so a colour can be null where the primitive fields default to 0; unboxing a
     * null getLinksColor or getEndEffectorColor result into int throws NullPointerException.
     */
    public Integer linksColor;
    public Integer endEffectorColor;
    public List<Long> children;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public boolean isBlockedZoneEnabled() {
        return blockedZoneEnabled;
    }

    public double getBlockedZoneStartAngle() {
        return blockedZoneStartAngle;
    }

    public double getBlockedZoneAngle() {
        return blockedZoneAngle;
    }

    public double getMaximumArmReach() {
        return maximumArmReach;
    }

    public double getInitialEndEffectorX() {
        return initialEndEffectorX;
    }

    public double getInitialEndEffectorY() {
        return initialEndEffectorY;
    }

    public double getInitialEndEffectorZ() {
        return initialEndEffectorZ;
    }

    public Integer getLinksColor() {
        return linksColor;
    }

    public Integer getEndEffectorColor() {
        return endEffectorColor;
    }

    @Override
    public List<Long> getChildren() {
        return children;
    }
}
