/*
 * Holds an overhead crane's placement, runway and bridge dimensions, crane and girder types,
 * colours, bridge count and child ids as public fields, each returned unchanged by its getter.
 * Only the coordinate and children getters override Preview3dDto or IContainerDto members, so
 * generic container code sees the crane's children without the crane-specific sizes.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneGirderType;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneType;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

/**
 * Preview DTO of an OverheadCrane element, filled by OMConverter.convertOverheadCrane.
 */
public class OverheadCraneDto extends Preview3dDto implements IContainerDto {
    public double x;
    public double y;
    public double z;
    public float rotation;
    public double runwayLength;
    public double craneWidth;
    public double craneHeight;
    public double bridgeWidth;
    public double bridgeSafetyGap;
    public OverheadCraneType type;
    public OverheadCraneGirderType girderType;
    /**
     * Both colours are boxed and may be null independently of each other.
     */
    public Integer trolleyColor;
    public Integer color;
    /**
     * Primitive int, 0 when unset; it is stored apart from children and neither getter derives one
     * from the other.
     */
    public int numberOfBridges;
    /**
     * Returned by reference, not copied, so edits to the returned list change this DTO.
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

    public float getRotation() {
        return rotation;
    }

    public double getRunwayLength() {
        return runwayLength;
    }

    public double getCraneWidth() {
        return craneWidth;
    }

    public double getCraneHeight() {
        return craneHeight;
    }

    public double getBridgeWidth() {
        return bridgeWidth;
    }

    public double getBridgeSafetyGap() {
        return bridgeSafetyGap;
    }

    public OverheadCraneType getType() {
        return type;
    }

    public OverheadCraneGirderType getGirderType() {
        return girderType;
    }

    public Integer getTrolleyColor() {
        return trolleyColor;
    }

    public Integer getColor() {
        return color;
    }

    public int getNumberOfBridges() {
        return numberOfBridges;
    }

    @Override
    public List<Long> getChildren() {
        return children;
    }
}
