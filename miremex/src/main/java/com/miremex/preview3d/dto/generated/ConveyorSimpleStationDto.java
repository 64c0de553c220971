/*
 * Carries a conveyor station's position, offset, length, line and fill colors, line and fill
 * materials, and a list of child ids as public fields. getX, getY and getZ override inherited
 * getters, and getChildren fulfils IContainerDto. Every getter returns its field as stored.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

public class ConveyorSimpleStationDto extends Preview3dDto implements IContainerDto {
    public double x;
    public double y;
    public double z;
    public double offset;
    public double length;
    /**
     * The colors are boxed Integer, so they can be null. The primitive doubles above default to 0
     * instead.
     */
    public Integer lineColor;
    public Integer fillColor;
    /**
     * getChildren returns this list itself, so changes made through it change the DTO.
     */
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

    public double getOffset() {
        return offset;
    }

    public double getLength() {
        return length;
    }

    public Integer getLineColor() {
        return lineColor;
    }

    public Integer getFillColor() {
        return fillColor;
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
