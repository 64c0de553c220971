/*
 * Carries a road's lanes, delimiter styling, path and links for the 3D preview in public fields,
 * each returned unchanged by its getter. Its @Override getters implement several interfaces.
 * getPointList serves IPolylineDto and getSegments serves ISegmentableDto. getSource and getTarget
 * serve IConnectionDto, the incoming and outgoing lists serve IConnectableDto, and getChildren
 * serves IContainerDto. The road can therefore be walked as a path between two elements and as a
 * node with its own links.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.geometry3d.GPointList3D;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IConnectableDto;
import com.miremex.preview3d.dto.base.IConnectionDto;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.IPolylineDto;
import com.miremex.preview3d.dto.base.ISegmentableDto;
import com.miremex.preview3d.dto.base.Preview3dDto;
import com.miremex.ui.RoadSegment;

import java.util.List;

/**
 * Preview DTO of a Road element, filled by OMConverter.convertRoad.
 */
public class RoadDto extends Preview3dDto implements IConnectableDto, IConnectionDto, IContainerDto, IPolylineDto, ISegmentableDto {
    public double x;
    public double y;
    public double z;
    /**
     * The bidirectional flag and the two lane counts are stored separately. backwardLanesCount is
     * returned as set even when bidirectional is false.
     */
    public boolean bidirectional;
    public int forwardLanesCount;
    public int backwardLanesCount;
    /**
     * delimiterWidth defaults to 0.0, and the delimiter colour is boxed so it can be null.
     */
    public double delimiterWidth;
    public Integer roadDelimiterColor;
    /**
     * The point list and segment list are returned by reference, not copied.
     */
    public GPointList3D pointList;
    public boolean controlPoints;
    public List<RoadSegment> segments;
    /**
     * source and target are nullable Long ids, so a road can have one or both ends unset.
     */
    public Long source;
    public Long target;
    public List<Long> incomingConnections;
    public List<Long> outgoingConnections;
    public List<Long> children;
    /**
     * roadDelimiterMaterial is kept apart from roadDelimiterColor and defaults to null.
     */
    public MaterialEnum roadDelimiterMaterial;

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

    public boolean isBidirectional() {
        return bidirectional;
    }

    public int getForwardLanesCount() {
        return forwardLanesCount;
    }

    public int getBackwardLanesCount() {
        return backwardLanesCount;
    }

    public double getDelimiterWidth() {
        return delimiterWidth;
    }

    public Integer getRoadDelimiterColor() {
        return roadDelimiterColor;
    }

    @Override
    public GPointList3D getPointList() {
        return pointList;
    }

    public boolean isControlPoints() {
        return controlPoints;
    }

    @Override
    public List<RoadSegment> getSegments() {
        return segments;
    }

    @Override
    public Long getSource() {
        return source;
    }

    @Override
    public Long getTarget() {
        return target;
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

    public MaterialEnum getRoadDelimiterMaterial() {
        return roadDelimiterMaterial;
    }
}
