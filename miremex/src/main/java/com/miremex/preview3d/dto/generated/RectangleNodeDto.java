/*
 * Carries a rectangular node's position, size, styling, connections and slope for the 3D preview
 * in public fields, each returned unchanged by its getter. Its @Override getters implement
 * Preview3dDto's position getters. They also implement IConnectableDto's incoming and outgoing
 * connection lists and IContainerDto's child list. The slope is held as a separate SlopeDto next
 * to the sloped flag.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.AttractorsLayoutEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.preview3d.dto.base.IConnectableDto;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

/**
 * Preview DTO of a RectangleNode element, filled by OMConverter.convertRectangleNode.
 */
public class RectangleNodeDto extends Preview3dDto implements IConnectableDto, IContainerDto {
    public double x;
    public double y;
    public double z;
    /**
     * The colours are boxed Integer and can be null, unlike the primitive line width.
     */
    public Integer lineColor;
    public double lineWidth;
    public Integer fillColor;
    public EnumLineStyle lineStyle;
    /**
     * attractorsLayout is null when unset, since enum fields have no other default.
     */
    public AttractorsLayoutEnum attractorsLayout;
    /**
     * sloped and slope are set independently; nothing here requires slope to be non-null when
     * sloped is true, or null when it is false.
     */
    public boolean sloped;
    public double width;
    public double height;
    public float rotation;
    /**
     * The connection lists hold ids as Long, and the getters return these very lists rather than
     * copies.
     */
    public List<Long> incomingConnections;
    public List<Long> outgoingConnections;
    public List<Long> children;
    /**
     * Both materials default to null, apart from lineColor and fillColor.
     */
    public MaterialEnum lineMaterial;
    public MaterialEnum fillMaterial;
    /**
     * getSlope returns this nested DTO by reference, so changes made through it show in this node.
     */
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

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public float getRotation() {
        return rotation;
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
