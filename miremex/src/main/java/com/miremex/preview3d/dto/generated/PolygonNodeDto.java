/*
 * Holds a polygon node's position, outline points, stroke and fill settings, attractor layout,
 * slope data, materials and the ids of connections and children as public fields. It implements
 * IConnectableDto, IContainerDto and IPolylineDto, so graph, container and polyline code each read
 * their part through overridden getters, while colours, style, layout and slope are reachable only
 * on this class. Every getter returns its field unchanged.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.markup.AttractorsLayoutEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.preview3d.dto.base.IConnectableDto;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.IPolylineDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

/**
 * Preview DTO of a PolygonNode element, filled by OMConverter.convertPolygonNode.
 */
public class PolygonNodeDto extends Preview3dDto implements IConnectableDto, IContainerDto, IPolylineDto {
    public double x;
    public double y;
    public double z;
    /**
     * Both colours are boxed Integer and may each be null; lineWidth is a primitive that reads 0.0
     * when unset.
     */
    public Integer lineColor;
    public double lineWidth;
    public Integer fillColor;
    public EnumLineStyle lineStyle;
    public AttractorsLayoutEnum attractorsLayout;
    /**
     * The sloped flag and the slope object are separate fields; isSloped reads only the flag and
     * getSlope only the reference, which is null if never assigned.
     */
    public boolean sloped;
    public GPointList3D pointList;
    /**
     * These three id lists are returned as the stored references, so changes made through a
     * getter's result show in this DTO.
     */
    public List<Long> incomingConnections;
    public List<Long> outgoingConnections;
    public List<Long> children;
    public MaterialEnum lineMaterial;
    public MaterialEnum fillMaterial;
    public SlopeDto slope;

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

    public double getLineWidth() {
        return lineWidth;
    }

    public Integer getFillColor() {
        return fillColor;
    }

    public EnumLineStyle getLineStyle() {
        return lineStyle;
    }

    public AttractorsLayoutEnum getAttractorsLayout() {
        return attractorsLayout;
    }

    public boolean isSloped() {
        return sloped;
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

    public SlopeDto getSlope() {
        return slope;
    }
}
