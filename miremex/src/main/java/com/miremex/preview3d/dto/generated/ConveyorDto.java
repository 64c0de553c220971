/*
 * Carries a conveyor's 3D preview state in public fields: the same geometry and line fields as
 * BulkConveyorBeltDto, plus source and target ids, incoming and outgoing connection ids and child
 * ids. Each getter hands back its field as stored, with no copying, defaulting or checking. The
 * IConnectableDto, IConnectionDto, IContainerDto, IPolylineDto and ISegmentableDto contracts all
 * therefore read the same live state. A caller that writes a field before or after another reads
 * it through any of these interfaces sees the change, because nothing is cached.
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
 * Combines polyline geometry, segments, container children and both connection roles in one DTO.
 */
public class ConveyorDto extends Preview3dDto implements IConnectableDto, IConnectionDto, IContainerDto, IPolylineDto, ISegmentableDto {
    /**
     * Primitive fields default to 0.0 or false until set, so an unfilled DTO reports position
     * 0,0,0, zero width and stands off.
     */
    public double x;
    public double y;
    public double z;
    public Integer lineColor;
    public double width;
    public GPointList3D pointList;
    public boolean drawStands;
    public double standsLevel;
    public boolean controlPoints;
    public List<RoadSegment> segments;
    /**
     * source and target are boxed Longs, so either can be null when unset.
     */
    public Long source;
    public Long target;
    /**
     * The getters return these lists themselves, so edits made through a getter change this DTO.
     */
    public List<Long> incomingConnections;
    public List<Long> outgoingConnections;
    public List<Long> children;
    public MaterialEnum lineMaterial;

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

    /**
     * Unboxing this result to int throws NullPointerException when lineColor is null.
     */
    public Integer getLineColor() {
        return lineColor;
    }

    public double getWidth() {
        return width;
    }

    @Override
    public GPointList3D getPointList() {
        return pointList;
    }

    public boolean isDrawStands() {
        return drawStands;
    }

    public double getStandsLevel() {
        return standsLevel;
    }

    public boolean isControlPoints() {
        return controlPoints;
    }

    /**
     * Returns the stored segment list, possibly null, without copying.
     */
    @Override
    public List<RoadSegment> getSegments() {
        return segments;
    }

    /**
     * Unboxing the result to long throws NullPointerException when no source id was assigned;
     * getTarget behaves the same way.
     */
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

    /**
     * Child entries are Long ids, not DTO references, and the list returned is the field itself.
     */
    @Override
    public List<Long> getChildren() {
        return children;
    }

    public MaterialEnum getLineMaterial() {
        return lineMaterial;
    }


}
