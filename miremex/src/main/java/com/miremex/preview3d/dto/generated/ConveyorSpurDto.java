/*
 * Describes a conveyor spur: its position, an offset, which side it sits on, colors, materials,
 * and incoming and outgoing connection id lists. The two connection getters fulfil IConnectableDto
 * and the coordinate getters override inherited ones. All values are public fields that the
 * getters return unchanged.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IConnectableDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

public class ConveyorSpurDto extends Preview3dDto implements IConnectableDto {
    public double x;
    public double y;
    public double z;
    public Integer lineColor;
    public Integer fillColor;
    public double offset;
    /**
     * A primitive boolean, so when it is never set it reads as false.
     */
    public boolean onRightSide;
    /**
     * The lists hold Long ids and are returned by reference. A list that is never assigned stays
     * null rather than empty.
     */
    public List<Long> incomingConnections;
    public List<Long> outgoingConnections;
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

    public Integer getLineColor() {
        return lineColor;
    }

    public Integer getFillColor() {
        return fillColor;
    }

    public double getOffset() {
        return offset;
    }

    public boolean isOnRightSide() {
        return onRightSide;
    }

    @Override
    public List<Long> getIncomingConnections() {
        return incomingConnections;
    }

    @Override
    public List<Long> getOutgoingConnections() {
        return outgoingConnections;
    }

    public MaterialEnum getLineMaterial() {
        return lineMaterial;
    }

    public MaterialEnum getFillMaterial() {
        return fillMaterial;
    }


}
