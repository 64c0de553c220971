/*
 * Holds a turn station's position, diameter, colours and materials, with lists of incoming and
 * outgoing connection ids and of child ids. getIncomingConnections, getOutgoingConnections and
 * getChildren fill the IConnectableDto and IContainerDto contracts by handing back the stored
 * lists, not copies.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IConnectableDto;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

public class TurnStationDto extends Preview3dDto implements IConnectableDto, IContainerDto {
    public double x;
    public double y;
    public double z;
    /**
     * lineColor and fillColor are boxed and may be null, while diameter is a primitive double that
     * reads 0.0 when unset.
     */
    public Integer lineColor;
    public Integer fillColor;
    public double diameter;
    /**
     * Unassigned lists stay null, so an empty list and a missing one are not the same here.
     */
    public List<Long> incomingConnections;
    public List<Long> outgoingConnections;
    public List<Long> children;
    public MaterialEnum lineMaterial;
    public MaterialEnum fillMaterial;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Integer getLineColor() {
        return lineColor;
    }

    public Integer getFillColor() {
        return fillColor;
    }

    public double getDiameter() {
        return diameter;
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
