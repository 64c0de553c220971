/*
 * Holds a transfer table's position, line and fill colours and materials, together with three id
 * lists for incoming connections, outgoing connections and children. The overridden getters
 * satisfy IConnectableDto and IContainerDto by returning those lists themselves, so a caller that
 * adds or removes ids changes this DTO.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IConnectableDto;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

public class TransferTableDto extends Preview3dDto implements IConnectableDto, IContainerDto {
    public double x;
    public double y;
    public double z;
    public Integer lineColor;
    public Integer fillColor;
    /**
     * These lists are null, not empty, until assigned, so callers iterating a getter's result must
     * check for null first.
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
