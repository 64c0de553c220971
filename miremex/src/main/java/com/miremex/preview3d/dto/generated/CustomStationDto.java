/*
 * Describes a custom station as a point list plus position, colors and materials. It also carries
 * incoming and outgoing connection ids and child ids, covering IConnectableDto, IContainerDto and
 * IPolylineDto in one object. getPointList, the connection getters and getChildren satisfy those
 * interfaces. All fields are public and are returned by reference or value as stored.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IConnectableDto;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.IPolylineDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

public class CustomStationDto extends Preview3dDto implements IConnectableDto, IContainerDto, IPolylineDto {
    public double x;
    public double y;
    public double z;
    public Integer lineColor;
    public Integer fillColor;
    /**
     * getPointList returns this GPointList3D for IPolylineDto. It is held as a plain reference,
     * not a copy.
     */
    public GPointList3D pointList;
    /**
     * The connection and child lists are three separate Long id lists, and each may be null when
     * it is never assigned.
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

    public Integer getLineColor() {
        return lineColor;
    }

    public Integer getFillColor() {
        return fillColor;
    }

    @Override
    public GPointList3D getPointList() {
        return pointList;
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
