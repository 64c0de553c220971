/*
 * Carries a rack storage element's settings for the 3D preview in public fields, each with a
 * getter that returns the field as stored. The getters marked @Override implement Preview3dDto's
 * x, y and z getters and IContainerDto's list of child ids. The other getters are plain accessors.
 * Nothing here computes or checks a value, so a field that is never set keeps its Java default:
 * zero, false or null.
 */
package com.miremex.preview3d.dto.generated;

import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.RackTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageBaysDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.material.StorageUnitsDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.preview3d.dto.base.IContainerDto;
import com.miremex.preview3d.dto.base.Preview3dDto;

import java.util.List;

/**
 * Preview DTO of a RackStorage element, filled by OMConverter.convertRackStorage.
 */
public class RackStorageDto extends Preview3dDto implements IContainerDto {
    /**
     * getX, getY and getZ return these three fields to callers that see only Preview3dDto.
     */
    public double x;
    public double y;
    public double z;
    /**
     * The enum fields default to null, so a reader of getRackType or getRackConfigurationType must
     * allow for a rack with no type set.
     */
    public RackTypeEnum rackType;
    public RackConfigurationTypeEnum rackConfigurationType;
    public boolean flipped;
    /**
     * The double measures default to 0.0 when unset, and nothing here rejects negative values.
     */
    public double slotDepth;
    public StorageUnitsDefinitionTypeEnum unitsDefinitionType;
    public double aisleWidth;
    /**
     * The counts default to 0, and nothing here checks numberOfUnits against unitsDefinitionType
     * or numberOfBays against bayDefinitionType.
     */
    public int numberOfUnits;
    public boolean placeSingleRacksAtSides;
    public boolean oddRackAtTheLeft;
    public StorageBaysDefinitionTypeEnum bayDefinitionType;
    public int numberOfBays;
    public double cellWidth;
    public int numberOfCellsPerSlot;
    public int numberOfShelves;
    public double shelfHeight;
    /**
     * rotation is a float, unlike the other measures, and getRotation returns it as a float.
     */
    public float rotation;
    public double width;
    public double height;
    public double accessZone;
    /**
     * The colours are boxed Integer, so unlike the primitive fields they can be null. That lets a
     * missing colour be told apart from the value 0.
     */
    public Integer fillColor;
    public double tiltAngle;
    public Integer lineColor;
    public boolean simplifiedAgentAnimation;
    public boolean drawLegs;
    public int baysBetweenLegs;
    /**
     * The child ids are kept by reference, so getChildren returns this same list and a change made
     * through it changes this DTO.
     */
    public List<Long> children;
    /**
     * fillMaterial stays null when no material is set, independently of fillColor.
     */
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

    public RackTypeEnum getRackType() {
        return rackType;
    }

    public RackConfigurationTypeEnum getRackConfigurationType() {
        return rackConfigurationType;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public double getSlotDepth() {
        return slotDepth;
    }

    public StorageUnitsDefinitionTypeEnum getUnitsDefinitionType() {
        return unitsDefinitionType;
    }

    public double getAisleWidth() {
        return aisleWidth;
    }

    public int getNumberOfUnits() {
        return numberOfUnits;
    }

    public boolean isPlaceSingleRacksAtSides() {
        return placeSingleRacksAtSides;
    }

    public boolean isOddRackAtTheLeft() {
        return oddRackAtTheLeft;
    }

    public StorageBaysDefinitionTypeEnum getBayDefinitionType() {
        return bayDefinitionType;
    }

    public int getNumberOfBays() {
        return numberOfBays;
    }

    public double getCellWidth() {
        return cellWidth;
    }

    public int getNumberOfCellsPerSlot() {
        return numberOfCellsPerSlot;
    }

    public int getNumberOfShelves() {
        return numberOfShelves;
    }

    public double getShelfHeight() {
        return shelfHeight;
    }

    public float getRotation() {
        return rotation;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getAccessZone() {
        return accessZone;
    }

    public Integer getFillColor() {
        return fillColor;
    }

    public double getTiltAngle() {
        return tiltAngle;
    }

    public Integer getLineColor() {
        return lineColor;
    }

    public boolean isSimplifiedAgentAnimation() {
        return simplifiedAgentAnimation;
    }

    public boolean isDrawLegs() {
        return drawLegs;
    }

    public int getBaysBetweenLegs() {
        return baysBetweenLegs;
    }

    @Override
    public List<Long> getChildren() {
        return children;
    }

    public MaterialEnum getFillMaterial() {
        return fillMaterial;
    }
}
