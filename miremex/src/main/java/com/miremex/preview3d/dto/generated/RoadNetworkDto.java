/*
 * Carries a road network's shared settings for the 3D preview in public fields, each returned
 * unchanged by its getter. The settings are driving direction, lane width, background, lane and
 * direction line styles and colours, and two display flags. Only getX, getY and getChildren are
 * overrides; there is no z.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.road.RoadDrivingDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadLineStyleEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

/**
 * Preview DTO of a RoadNetwork element, filled by OMConverter.convertRoadNetwork.
 */
public class RoadNetworkDto extends Preview3dDto implements IContainerDto {
    public double x;
    public double y;
    /**
     * The enum fields, including both line styles, stay null until set.
     */
    public RoadDrivingDirectionEnum drivingDirection;
    public double laneWidth;
    /**
     * The colours are boxed Integer, so null marks a colour that is not set, apart from 0.
     */
    public Integer roadBackgroundColor;
    public RoadLineStyleEnum lanesDelimitingLineStyle;
    public Integer lanesDelimitingLineColor;
    public RoadLineStyleEnum directionsDelimitingLineStyle;
    public Integer directionsDelimitingLineColor;
    /**
     * These two fields carry the is prefix, so each getter has the same name as its field.
     * JavaBeans naming reads a property name without the prefix from the getter, which differs
     * from the field name.
     */
    public boolean isShowLaneConnectors;
    public boolean isSignalStateAnimationVisible;
    public List<Long> children;
    /**
     * roadBackgroundMaterial is independent of roadBackgroundColor.
     */
    public MaterialEnum roadBackgroundMaterial;

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    public RoadDrivingDirectionEnum getDrivingDirection() {
        return drivingDirection;
    }

    public double getLaneWidth() {
        return laneWidth;
    }

    public Integer getRoadBackgroundColor() {
        return roadBackgroundColor;
    }

    public RoadLineStyleEnum getLanesDelimitingLineStyle() {
        return lanesDelimitingLineStyle;
    }

    public Integer getLanesDelimitingLineColor() {
        return lanesDelimitingLineColor;
    }

    public RoadLineStyleEnum getDirectionsDelimitingLineStyle() {
        return directionsDelimitingLineStyle;
    }

    public Integer getDirectionsDelimitingLineColor() {
        return directionsDelimitingLineColor;
    }

    public boolean isShowLaneConnectors() {
        return isShowLaneConnectors;
    }

    public boolean isSignalStateAnimationVisible() {
        return isSignalStateAnimationVisible;
    }

    @Override
    public List<Long> getChildren() {
        return children;
    }

    public MaterialEnum getRoadBackgroundMaterial() {
        return roadBackgroundMaterial;
    }
}
