/*
 * Holds a crane's position, jib angle and length, trolley location, height, crane type,
 * blocked-zone settings, cabin and body colors, three path strings and a child id list as public
 * fields. getX, getY, getZ and getChildren override inherited or IContainerDto members. Every
 * getter returns its field as stored, with no derivation between fields.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.material.JibCraneType;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

public class CraneDto extends Preview3dDto implements IContainerDto {
    public double x;
    public double y;
    public double z;
    public double jibAngle;
    public double trolleyLocation;
    /**
     * The flag and the two angles after it are independent fields. Nothing here resets or checks
     * the angles when the flag is false.
     */
    public boolean blockedZoneEnabled;
    public double blockedZoneStartAngle;
    public double blockedZoneAngle;
    public double jibLength;
    public double craneHeight;
    public JibCraneType type;
    /**
     * These boxed colors may be null because no default is assigned.
     */
    public Integer cabinColor;
    public Integer color;
    /**
     * The three path strings are stored and returned without validation.
     */
    public String usdJibPath;
    public String usdTrolleyPath;
    public String usdHookPath;
    /**
     * The children list is returned by reference through getChildren.
     */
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

    public double getJibAngle() {
        return jibAngle;
    }

    public double getTrolleyLocation() {
        return trolleyLocation;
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

    public double getJibLength() {
        return jibLength;
    }

    public double getCraneHeight() {
        return craneHeight;
    }

    public JibCraneType getType() {
        return type;
    }

    public Integer getCabinColor() {
        return cabinColor;
    }

    public Integer getColor() {
        return color;
    }

    public String getUsdJibPath() {
        return usdJibPath;
    }

    public String getUsdTrolleyPath() {
        return usdTrolleyPath;
    }

    public String getUsdHookPath() {
        return usdHookPath;
    }

    @Override
    public List<Long> getChildren() {
        return children;
    }


}
