/*
 * Carries a Level's position, visibility and the ids of its child elements as public fields, each
 * read back unchanged by its getter; the x, y, z and children getters fulfil contracts from
 * Preview3dDto or IContainerDto.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.LevelVisibilityEnum;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

/**
 * Preview DTO of a Level element, filled by OMConverter.convertLevel.
 */
public class LevelDto extends Preview3dDto implements IContainerDto {
    public double x;
    public double y;
    public double z;
    public LevelVisibilityEnum visibility;
    /**
     * Stored as a list reference, so getChildren hands out this same list and edits through it
     * change this DTO; an unassigned list is null.
     */
    public List<Long> children;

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

    public LevelVisibilityEnum getVisibility() {
        return visibility;
    }

    @Override
    public List<Long> getChildren() {
        return children;
    }
}
