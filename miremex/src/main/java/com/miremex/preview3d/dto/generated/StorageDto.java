/*
 * Describes a storage rack's geometry and look: position, width, heights on both sides and at the
 * aisle, rotation, cell layout, levels, legs, colours and fill material, plus source and target
 * ids. Fields are public and each getter returns its field as stored, so reading the field
 * directly or through its getter gives the same value. Nothing here derives one value from
 * another, such as cell width from width and number of cells, so callers get exactly what the
 * producer wrote.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.StorageCellsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageDirectionEnum;
import com.miremex.objectmodel.elements.graphical.markup.StorageTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IConnectionDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

public class StorageDto extends Preview3dDto implements IConnectionDto {
    public double x;
    public double y;
    public double z;
    public double width;
    public double height;
    public double rightHeight;
    public double aisleHeight;
    public double rightAisleHeight;
    /**
     * A float, unlike the double sizes around it, so a double rotation needs a cast to be stored
     * here.
     */
    public float rotation;
    public StorageCellsDefinitionTypeEnum cellsDefinitionType;
    /**
     * The int counts default to 0 when not set, so numberOfCells, numberOfDeepPositions,
     * numberOfLevels and cellsBetweenLegs read 0 rather than a missing marker.
     */
    public int numberOfCells;
    public double cellWidth;
    public int numberOfDeepPositions;
    public StorageTypeEnum type;
    public StorageDirectionEnum direction;
    public double levelHeight;
    public Integer lineColor;
    public Integer fillColor;
    public int numberOfLevels;
    public boolean drawLegs;
    public int cellsBetweenLegs;
    /**
     * Boxed Long ids, so either end can be null, and unboxing a null source or target to long
     * throws NullPointerException.
     */
    public Long source;
    public Long target;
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

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getRightHeight() {
        return rightHeight;
    }

    public double getAisleHeight() {
        return aisleHeight;
    }

    public double getRightAisleHeight() {
        return rightAisleHeight;
    }

    public float getRotation() {
        return rotation;
    }

    public StorageCellsDefinitionTypeEnum getCellsDefinitionType() {
        return cellsDefinitionType;
    }

    public int getNumberOfCells() {
        return numberOfCells;
    }

    public double getCellWidth() {
        return cellWidth;
    }

    public int getNumberOfDeepPositions() {
        return numberOfDeepPositions;
    }

    public StorageTypeEnum getType() {
        return type;
    }

    public StorageDirectionEnum getDirection() {
        return direction;
    }

    public double getLevelHeight() {
        return levelHeight;
    }

    public Integer getLineColor() {
        return lineColor;
    }

    public Integer getFillColor() {
        return fillColor;
    }

    public int getNumberOfLevels() {
        return numberOfLevels;
    }

    public boolean isDrawLegs() {
        return drawLegs;
    }

    public int getCellsBetweenLegs() {
        return cellsBetweenLegs;
    }

    public Long getSource() {
        return source;
    }

    public Long getTarget() {
        return target;
    }

    public MaterialEnum getFillMaterial() {
        return fillMaterial;
    }
}
