package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.graphical.IFillable;
import com.miremex.objectmodel.elements.graphical.ILineColorable;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.IFillMaterialEnabled;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;

import java.util.Map;

/**
 * Rack storage markup combining fill, line color, fill material and library control. Several
 * dimensions have two alternative definitions, chosen by the definition-type enums below.
 */
public interface OMRackStorage extends IFillable, ILineColorable, ILibraryControlledElement, OMAbstractMarkup, IFillMaterialEnabled  {
    /** The total number of columns of pallet cells in the rack */
    int getNumberOfBays();

    /** The total number of columns of pallet cells in the rack */
    void setNumberOfBays(int numberOfBays);

    /** The width of a single cell (pallet place) */
    IUnitValue<Double, LengthUnits> getCellWidth();

    /** The width of a single cell (pallet place) */
    void setCellWidth(IUnitValue<Double, LengthUnits> cellWidth);

    /** The width of the rack. See parameter descriptions in the Rack Storage element's help section. */
    IUnitValue<Double, LengthUnits> getWidth();

    /** The width of the rack. See parameter descriptions in the Rack Storage element's help section. */
    void setWidth(IUnitValue<Double, LengthUnits> width);

    /** The slot aka WIP capacity of a single cell(pallet place). Multiple units loaded on top of each other. */
    int getNumberOfCellsPerSlot();

    /** The slot aka WIP capacity of a single cell(pallet place). Multiple units loaded on top of each other. */
    void setNumberOfCellsPerSlot(int numberOfCellsPerSlot);

    /** The depth of a single cell (slot). Parameters Slots number and Slot depth are related */
    IUnitValue<Double, LengthUnits> getSlotDepth();

    /** The depth of a single cell (slot). Parameters Slots number and Slot depth are related */
    void setSlotDepth(IUnitValue<Double, LengthUnits> slotDepth);

    /** The total storage capacity of the rack */
    int getNumberOfUnits();

    /** The total storage capacity of the rack */
    void setNumberOfUnits(int numberOfUnits);

    /** The height of the rack */
    IUnitValue<Double, LengthUnits> getHeight();

    /** The height of the rack */
    void setHeight(IUnitValue<Double, LengthUnits> height);

    /** Fill color of the projection of the rack top surface */
    Integer getFillColor();

    /** Fill color of the projection of the rack top surface */
    void setFillColor(Integer fillColor);

    /** Color of the outline of the rack creation area, of the moved rack item and of the projection of the rack top surface */
    Integer getLineColor();

    /** Color of the outline of the rack creation area, of the moved rack item and of the projection of the rack top surface */
    void setLineColor(Integer lineColor);

    /** Direction along which the rack is created. Tilt angle is the angle in the x-z plane relative to the z axis. */
    double getTiltAngle();

    /** Direction along which the rack is created. Tilt angle is the angle in the x-z plane relative to the z axis. */
    void setTiltAngle(double tilt);

    /** Fill the rack with 50% less cells (this is useful if you want to initially fill the rack by drag&drop during the model run) */
    boolean isSingleUnitFirst();

    /** Fill the rack with 50% less cells (this is useful if you want to initially fill the rack by drag&drop during the model run) */
    void setSingleUnitFirst(boolean singleUnitFirst);

    /** Markup identifier which is referenced by the paths from which pallets are fetched to be put on the rack */
    Map<Integer, Double> getPathPositions();

    /** Markup identifier which is referenced by the paths from which pallets are fetched to be put on the rack */
    void setPathPositions(Map<Integer, Double> pathPositions);

    /**
     * Picks a single bay or a back-to-back layout.
     */
    RackConfigurationTypeEnum getRackConfigurationType();

    void setRackConfigurationType(RackConfigurationTypeEnum rackConfigurationType);

    boolean isPlaceSingleRacksAtSides();

    void setPlaceSingleRacksAtSides(boolean placeSingleRacksAtSides);

    /** If checked, left regarding the rack */
    boolean isOddRackAtTheLeft();

    /** If checked, left regarding the rack */
    void setOddRackAtTheLeft(boolean oddRackAtTheLeft);

    /**
     * Flow order of units in the rack: FIFO, LIFO or DOUBLE_ENTRY.
     */
    RackSkuFlowTypeEnum getSkuFlowType();

    void setSkuFlowType(RackSkuFlowTypeEnum skuFlowType);

    /** Rack flipping allows changing the location of the path connection: for creation mode circuit or for creation mode circuit and center vice versa */
    boolean isFlipped();

    /** Rack flipping allows changing the location of the path connection: for creation mode circuit or for creation mode circuit and center vice versa */
    void setFlipped(boolean isXMirrored);

    /**
     * Chooses whether bays are defined by their number or by bay width.
     */
    StorageBaysDefinitionTypeEnum getBayDefinitionType();

    void setBayDefinitionType(StorageBaysDefinitionTypeEnum type);

    /**
     * Chooses whether capacity is defined by the number of units or by rack depth.
     */
    StorageUnitsDefinitionTypeEnum getUnitsDefinitionType();

    void setUnitsDefinitionType(StorageUnitsDefinitionTypeEnum type);

    /**
     * One of GRAVITY, PUSH_BACK, CUSTOM, DRIVE_THROUGH or SELECTIVE.
     */
    RackTypeEnum getRackType();

    void setRackType(RackTypeEnum rackType);

    /**
     * Shelves are counted as a plain int, while shelf height below is a length with units.
     */
    int getNumberOfShelves();

    void setNumberOfShelves(int numberOfShelves);

    IUnitValue<Double, LengthUnits> getShelfHeight();

    void setShelfHeight(IUnitValue<Double, LengthUnits> height);

    /**
     * Aisle width as a length value with units.
     */
    IUnitValue<Double, LengthUnits> getAisleWidth();

    void setAisleWidth(IUnitValue<Double, LengthUnits> width);

    /**
     * The bottom and top passages are both length values with units.
     */
    IUnitValue<Double, LengthUnits> getBottomPassage();

    void setBottomPassage(IUnitValue<Double, LengthUnits> passage);

    IUnitValue<Double, LengthUnits> getTopPassage();

    void setTopPassage(IUnitValue<Double, LengthUnits> passage);

    boolean isDrawLegs();

    void setDrawLegs(boolean drawLegs);

    /**
     * Plain int count of bays between legs, stored next to the draw-legs flag.
     */
    int getBaysBetweenLegs();

    void setBaysBetweenLegs(int baysBetweenLegs);

    /** Rotation of the object about its z axis. For 3-d animation. */
    float getRotation();

    /** Rotation of the object about its z axis. For 3-d animation. */
    void setRotation(float angle);

    String getFullLibraryClassName();

    String getInputGenericParameterName();

    OMLibraryElementController getLibraryController();

    /**
     * Unlike the crane, robot and conveyor position, this setter is not marked deprecated.
     */
    void setLibraryController(OMLibraryElementController libraryElementController);

    /**
     * Fill material required by IFillMaterialEnabled.
     */
    MaterialEnum getFillMaterial();

    void setFillMaterial(MaterialEnum fillMaterial);

    /**
     * String color code for the line, paired with the Integer from getLineColor.
     */
    String getLineColorCode();

    void setLineColorCode(String s);

    /**
     * String color code for the fill, paired with the Integer from getFillColor.
     */
    String getFillColorCode();

    void setFillColorCode(String s);

    /**
     * Access zone as a length value with units.
     */
    IUnitValue<Double, LengthUnits> getAccessZone();

    void setAccessZone(IUnitValue<Double, LengthUnits> accessZone);

    /**
     * Flag switching agent animation in the rack to its simplified form.
     */
    boolean isSimplifiedAgentAnimation();

    void setSimplifiedAgentAnimation(boolean value);
}
