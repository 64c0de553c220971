/*
 * Carries a road junction's position, its incoming and outgoing connection ids and its child ids
 * for the 3D preview. Every getter is an @Override that returns its field unchanged.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.preview3d.dto.base.IConnectableDto;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

/**
 * Preview DTO of a RoadJunction element, filled by OMConverter.convertRoadJunction.
 */
public class RoadJunctionDto extends Preview3dDto implements IConnectableDto, IContainerDto {
    public double x;
    public double y;
    public double z;
    /**
     * The three id lists are null until set, and their getters return the same list objects rather
     * than copies.
     */
    public List<Long> incomingConnections;
    public List<Long> outgoingConnections;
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
}
