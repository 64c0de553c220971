/*
 * Holds a turntable's position, diameter, colours and materials plus id lists for incoming
 * connections, outgoing connections and children, with a getter per field that returns it as
 * stored. The three list getters are the IConnectableDto and IContainerDto members and give out
 * the same list objects the fields hold.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IConnectableDto;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

public class TurntableDto extends Preview3dDto implements IConnectableDto, IContainerDto {
    public double x;
    public double y;
    public double z;
    /**
     * Boxed colours can be null, and converting them to int without a check throws
     * NullPointerException.
     */
    public Integer lineColor;
    public Integer fillColor;
    public double diameter;
    /**
     * The id lists are shared, not copied: a change made through getIncomingConnections or
     * getOutgoingConnections shows up in these fields, and each list is null until set.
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
