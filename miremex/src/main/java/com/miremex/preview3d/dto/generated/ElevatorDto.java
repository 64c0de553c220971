/*
 * Carries an elevator's position, door configuration, rotation, width, depth, cabin height, line
 * width, shaft flag, wall and platform colors and materials, and a child id list. All of these are
 * public fields that the getters return unchanged. getX, getY, getZ and getChildren override
 * inherited or IContainerDto members.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ElevatorDoorsConfiguration;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

public class ElevatorDto extends Preview3dDto implements IContainerDto {
    public double x;
    public double y;
    public double z;
    /**
     * The door configuration is an enum reference, so it may be null.
     */
    public ElevatorDoorsConfiguration doorsConfiguration;
    /**
     * Rotation is a float, while the sizes that follow are doubles.
     */
    public float rotation;
    public double width;
    public double depth;
    public Integer wallColor;
    public Integer platformColor;
    public double lineWidth;
    public double cabinHeight;
    /**
     * A primitive flag that defaults to false when it is never set.
     */
    public boolean drawShaft;
    public List<Long> children;
    /**
     * The wall and platform materials are separate enum fields, paired with the two boxed colors
     * above.
     */
    public MaterialEnum wallMaterial;
    public MaterialEnum platformMaterial;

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

    public ElevatorDoorsConfiguration getDoorsConfiguration() {
        return doorsConfiguration;
    }

    public float getRotation() {
        return rotation;
    }

    public double getWidth() {
        return width;
    }

    public double getDepth() {
        return depth;
    }

    public Integer getWallColor() {
        return wallColor;
    }

    public Integer getPlatformColor() {
        return platformColor;
    }

    public double getLineWidth() {
        return lineWidth;
    }

    public double getCabinHeight() {
        return cabinHeight;
    }

    public boolean isDrawShaft() {
        return drawShaft;
    }

    @Override
    public List<Long> getChildren() {
        return children;
    }

    public MaterialEnum getWallMaterial() {
        return wallMaterial;
    }

    public MaterialEnum getPlatformMaterial() {
        return platformMaterial;
    }


}
