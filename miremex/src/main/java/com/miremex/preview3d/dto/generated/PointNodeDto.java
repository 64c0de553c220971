/*
 * Holds a point node's position, radius, nullable colour and the ids of incoming and outgoing
 * connections as public fields; the connection getters satisfy IConnectableDto and return the
 * lists by reference.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.preview3d.dto.base.IConnectableDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

/**
 * Preview DTO of a PointNode element, filled by OMConverter.convertPointNode.
 */
public class PointNodeDto extends Preview3dDto implements IConnectableDto {
    public double x;
    public double y;
    public double z;
    public Integer color;
    public double radius;
    /**
     * Unset lists are null, not empty, so callers iterating them must check first.
     */
    public List<Long> incomingConnections;
    public List<Long> outgoingConnections;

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

    public Integer getColor() {
        return color;
    }

    public double getRadius() {
        return radius;
    }

    @Override
    public List<Long> getIncomingConnections() {
        return incomingConnections;
    }

    @Override
    public List<Long> getOutgoingConnections() {
        return outgoingConnections;
    }
}
