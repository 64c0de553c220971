/*
 * Holds a Lift's placement, footprint, colours, materials, platform type and the ids of its
 * connections and children as public mutable fields with pass-through getters. The coordinate,
 * connection and children getters carry @Override, so code typed against Preview3dDto,
 * IConnectableDto or IContainerDto reads a lift through them without this class.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.material.LiftPlatformDrawingTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IConnectableDto;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

/**
 * Preview DTO of a Lift element, filled by OMConverter.convertLift.
 */
public class LiftDto extends Preview3dDto implements IConnectableDto, IContainerDto {
    public double x;
    public double y;
    public double z;
    /**
     * A float, unlike the double coordinates and sizes; the getter returns it as stored, with no
     * unit or range applied.
     */
    public float rotation;
    public double width;
    public double depth;
    /**
     * Boxed Integer rather than int, so a colour left unset reads as null instead of 0 and must be
     * checked before unboxing.
     */
    public Integer lineColor;
    public Integer fillColor;
    public LiftPlatformDrawingTypeEnum platformType;
    /**
     * The three id lists are stored and returned by reference, so mutating a returned list mutates
     * this DTO; unassigned lists are null, not empty.
     */
    public List<Long> incomingConnections;
    public List<Long> outgoingConnections;
    public List<Long> children;
    public MaterialEnum lineMaterial;
    public MaterialEnum fillMaterial;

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

    public double getWidth() {
        return width;
    }

    public double getDepth() {
        return depth;
    }

    public Integer getLineColor() {
        return lineColor;
    }

    public Integer getFillColor() {
        return fillColor;
    }

    public LiftPlatformDrawingTypeEnum getPlatformType() {
        return platformType;
    }

    @Override
    public List<Long> getIncomingConnections() {
        return incomingConnections;
    }

    @Override
    public List<Long> getOutgoingConnections() {
        return outgoingConnections;
    }

    @Override
    public List<Long> getChildren() {
        return children;
    }

    public MaterialEnum getLineMaterial() {
        return lineMaterial;
    }

    public MaterialEnum getFillMaterial() {
        return fillMaterial;
    }
}
