/*
 * Describes a rack storage markup element: its rack type and layout, its unit and bay sizing, its
 * geometry and its colors, plus a library controller object. The annotations on each field give
 * that field's property key, its section, widget and label in the property sheet, and its hide or
 * disable conditions, which are keyed on other properties. Every setter except
 * setLibraryController first captures the old value, then assigns, then reports the change under
 * the field's property key. Both constructors build the controller, getChildren exposes it, and
 * clone gives the copy a fresh controller holding new copies of the parameter values.
 */
package com.miremex.objectmodel.elements.graphical.markup.material;

import com.miremex.engine.markup.Storage;
import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMParamValue;
import com.miremex.objectmodel.elements.ParamValue;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.LibraryElementController;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.elements.util.ModelDefaultValues;
import com.miremex.objectmodel.metadata.annotation.Clone;
import com.miremex.objectmodel.metadata.annotation.CodeField;
import com.miremex.objectmodel.metadata.annotation.ComplexProperty;
import com.miremex.objectmodel.metadata.annotation.Condition;
import com.miremex.objectmodel.metadata.annotation.Disable;
import com.miremex.objectmodel.metadata.annotation.Hide;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Name;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.HideDisableValue;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;
import com.miremex.objectmodel.support.propertysource.markup.RackStoragePropertySource;
import com.miremex.ui.dgh;
import com.miremex.util.CodeGenMethod;
import com.miremex.util.CopiableSupport;
import com.miremex.util.EngineClasses;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * EngineClasses lists the engine Storage class, whose simple name is the same string that
 * getEngineShapeClassName returns.
 */
@Name(typeName = dgh.RACK_STORAGE)
@EngineClasses({Storage.class})
public class RackStorage extends AbstractMarkup implements OMRackStorage {

    // Built by initLibraryController in both constructors and replaced as-is by
    // setLibraryController. clone never shares it: the copy receives a newly built controller.
    @ComplexProperty
    private OMLibraryElementController libraryController;

    // Defaults to SELECTIVE. The fillColor field keys a Hide condition on this property, so the
    // shelves color editor is hidden for the value named RACK_TYPE_DRIVE_IN.
    @Clone
    @Section(SectionName.GENERAL_SECTION)
    @TopAdjacent("IS_OBSTACLE_PROP")
    @Widget(WidgetType.RACK_TYPE_COMBO)
    @Label(LabelsRepo.RACK_TYPE)
    @Property("RACK_TYPE")
    private RackTypeEnum rackType = RackTypeEnum.SELECTIVE;

    // Defaults to BACK_TO_BACK. Its TopAdjacent link to RACK_TYPE continues the chain of
    // general-section fields that starts at IS_OBSTACLE_PROP.
    @Clone
    @Section(SectionName.GENERAL_SECTION)
    @TopAdjacent("RACK_TYPE")
    @Widget(WidgetType.RACK_STORAGE_CONFIGURATION_COMBO)
    @Label(LabelsRepo.RACK_CONFIGURATION)
    @Property("STORAGE_RACK_CONFIGURATION_TYPE")
    private RackConfigurationTypeEnum rackConfigurationType = RackConfigurationTypeEnum.BACK_TO_BACK;

    // Carries no annotations, so it has no property-sheet entry. Its setter reports changes under
    // STORAGE_SKU_FLOW_TYPE, a key that no field in this class declares with Property.
    private RackSkuFlowTypeEnum skuFlowType = RackSkuFlowTypeEnum.LIFO;



    // Defaults to 1 m.
    @Clone
    @Section(SectionName.GENERAL_SECTION)
    @Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
    @TopAdjacent("STORAGE_RACK_CONFIGURATION_TYPE")
    @Label(LabelsRepo.RACK_SLOT_DEPTH)
    @Property("STORAGE_RACK_DEPTH")
    private IUnitValue<Double, LengthUnits> slotDepth = new UnitValue<>(1.0, LengthUnits.METER);

    // Selects which sizing fields are shown. aisleWidth is hidden for RACK_UNITS_EXPLICITLY.
    // numberOfUnits and width are hidden for RACK_UNITS_BY_DIMENSIONS. So in each mode the sheet
    // shows either the count and width or the aisle width.
    @Clone
    @Section(SectionName.GENERAL_SECTION)
    @TopAdjacent("STORAGE_RACK_DEPTH")
    @Widget(WidgetType.RACK_UNITS_DEFINITION_RADIO)
    @Label(LabelsRepo.RACK_UNITS_DEFINITION)
    @Property("STORAGE_UNITS_DEFINITION_TYPE")
    private StorageUnitsDefinitionTypeEnum unitsDefinitionType = StorageUnitsDefinitionTypeEnum.NUMBER_OF_UNITS;

    // Defaults to 2 m. Only the hide condition controls whether it is visible, so the stored value
    // is kept while it is hidden.
    @Clone
    @Section(SectionName.GENERAL_SECTION)
    @Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
    @Hide(conditions = {
        @Condition(propertyName = "STORAGE_UNITS_DEFINITION_TYPE", values = HideDisableValue.RACK_UNITS_EXPLICITLY)
    })
    @TopAdjacent("STORAGE_UNITS_DEFINITION_TYPE")
    @Label(LabelsRepo.RACK_AISLE_WIDTH)
    @Property("STORAGE_RACK_AISLE_WIDTH")
    private IUnitValue<Double, LengthUnits> aisleWidth = new UnitValue<>(2.0, LengthUnits.METER);

    // Defaults to 4. It is a primitive int, so it can never be null; the setter boxes it to
    // Integer for the change report.
    @Clone
    @Section(SectionName.GENERAL_SECTION)
    @TopAdjacent("STORAGE_RACK_AISLE_WIDTH")
    @Widget(WidgetType.TEXT_EDITOR_INTEGER)
    @Hide(conditions = {
        @Condition(propertyName = "STORAGE_UNITS_DEFINITION_TYPE", values = HideDisableValue.RACK_UNITS_BY_DIMENSIONS)
    })
    @Label(LabelsRepo.RACK_NUMBER_OF_UNITS)
    @Property("STORAGE_NUMBER_OF_UNITS")
    private int numberOfUnits = 4;

    // Plays the same role for bays as unitsDefinitionType does for units. numberOfBays and height
    // are hidden for RACK_BAYS_BY_DIMENSIONS, and cellWidth is hidden for RACK_BAYS_EXPLICITLY.
    @Clone
    @Section(SectionName.GENERAL_SECTION)
    @TopAdjacent("STORAGE_NUMBER_OF_UNITS")
    @Widget(WidgetType.RACK_BAYS_DEFINITION_RADIO)
    @Label(LabelsRepo.RACK_BAYS_DEFINITION)
    @Property("STORAGE_BAYS_DEFINITION_TYPE")
    private StorageBaysDefinitionTypeEnum bayDefinitionType = StorageBaysDefinitionTypeEnum.NUMBER_OF_BAYS;

    // Defaults to 5 and is shown only while the bays definition is not RACK_BAYS_BY_DIMENSIONS.
    @Clone
    @Section(SectionName.GENERAL_SECTION)
    @TopAdjacent("STORAGE_BAYS_DEFINITION_TYPE")
    @Widget(WidgetType.TEXT_EDITOR_INTEGER)
    @Hide(conditions = {
        @Condition(propertyName = "STORAGE_BAYS_DEFINITION_TYPE", values = HideDisableValue.RACK_BAYS_BY_DIMENSIONS)
    })
    @Label(LabelsRepo.RACK_NUMBER_OF_BAYS)
    @Property("STORAGE_NUMBER_OF_BAYS")
    private int numberOfBays = 5;

    // Defaults to 1 m and is hidden while bays are defined explicitly.
    @Clone
    @Section(SectionName.GENERAL_SECTION)
    @Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
    @Hide(conditions = {
        @Condition(propertyName = "STORAGE_BAYS_DEFINITION_TYPE", values = HideDisableValue.RACK_BAYS_EXPLICITLY)
    })
    @TopAdjacent("STORAGE_NUMBER_OF_BAYS")
    @Label(LabelsRepo.RACK_CELL_WIDTH)
    @Property("RACK_CELL_WIDTH")
    private IUnitValue<Double, LengthUnits> cellWidth = new UnitValue<>(1.0, LengthUnits.METER);

    // Defaults to 1. It has no Hide condition, so it appears in both bay modes.
    @Clone
    @Section(SectionName.GENERAL_SECTION)
    @TopAdjacent("RACK_CELL_WIDTH")
    @Widget(WidgetType.TEXT_EDITOR_INTEGER)
    @Label(LabelsRepo.RACK_NUMBER_OF_CELLS)
    @Property("STORAGE_NUMBER_OF_CELLS_PER_SLOT")
    private int numberOfCellsPerSlot = 1;

    // Places the RACK_STORAGE_CREATE_NETWORK widget, labelled for auto paths, after the
    // cells-per-slot field under the key FAKE. The boolean itself starts as false.
    @Clone
    @Section(SectionName.GENERAL_SECTION)
    @Widget(WidgetType.RACK_STORAGE_CREATE_NETWORK)
    @TopAdjacent("STORAGE_NUMBER_OF_CELLS_PER_SLOT")
    @Label(LabelsRepo.RACK_AUTO_PATHS)
    @Property("FAKE")
    private boolean fake;



    // Linked after the property z in the position and size section. It is stored as a float and
    // boxed to Float when a change is reported.
    @Clone
    @Section(SectionName.POSITION_AND_SIZE_SECTION)
    @Widget(WidgetType.ANGLE_EDITOR_SINGLE_FLOAT)
    @TopAdjacent("z")
    @Label(LabelsRepo.RACK_ROTATION)
    @Property("STORAGE_RACK_ROTATION_PROP")
    private float rotation = 0;

    // The label is RACK_LENGTH while the key is STORAGE_RACK_WIDTH. Defaults to 6 m and is hidden
    // for RACK_UNITS_BY_DIMENSIONS.
    @Clone
    @Section(SectionName.POSITION_AND_SIZE_SECTION)
    @Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
    @TopAdjacent("STORAGE_RACK_ROTATION_PROP")
    @Hide(conditions = {
        @Condition(propertyName = "STORAGE_UNITS_DEFINITION_TYPE", values = HideDisableValue.RACK_UNITS_BY_DIMENSIONS)
    })
    @Label(LabelsRepo.RACK_LENGTH)
    @Property("STORAGE_RACK_WIDTH")
    private IUnitValue<Double, LengthUnits> width = new UnitValue<>(6.0, LengthUnits.METER);

    // The label is RACK_WIDTH while the key is STORAGE_RACK_HEIGHT_PROP. Defaults to 5 m and is
    // hidden for RACK_BAYS_BY_DIMENSIONS.
    @Clone
    @Section(SectionName.POSITION_AND_SIZE_SECTION)
    @Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
    @Hide(conditions = {
        @Condition(propertyName = "STORAGE_BAYS_DEFINITION_TYPE", values = HideDisableValue.RACK_BAYS_BY_DIMENSIONS)
    })
    @TopAdjacent("STORAGE_RACK_WIDTH")
    @Label(LabelsRepo.RACK_WIDTH)
    @Property("STORAGE_RACK_HEIGHT_PROP")
    private IUnitValue<Double, LengthUnits> height = new UnitValue<>(5.0, LengthUnits.METER);

    // Uses the key STORAGE_LEFT_PASSAGE, and setAccessZone reports changes under that same key.
    // Defaults to 4 m.
    @Clone
    @Section(SectionName.POSITION_AND_SIZE_SECTION)
    @Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
    @TopAdjacent("STORAGE_RACK_HEIGHT_PROP")
    @Label(LabelsRepo.RACK_ACCESS_ZONE)
    @Property("STORAGE_LEFT_PASSAGE")
    private IUnitValue<Double, LengthUnits> accessZone = new UnitValue<>(4.0, LengthUnits.METER);

    // Has no annotations and defaults to 0 m. setTopPassage reports changes under
    // STORAGE_TOP_PASSAGE.
    private IUnitValue<Double, LengthUnits> topPassage = new UnitValue<>(0.0, LengthUnits.METER);

    // Has no annotations and defaults to 0 m. setBottomPassage reports changes under
    // STORAGE_BOTTOM_PASSAGE.
    private IUnitValue<Double, LengthUnits> bottomPassage = new UnitValue<>(0.0, LengthUnits.METER);

    // A custom property edited in a dual color editor paired with "Fill Color Code". Defaults to
    // DEFAULT_PALLET_RACK_COLOR and is hidden when the rack type is RACK_TYPE_DRIVE_IN.
    @Clone
    @Section(SectionName.SHAPE_LINE_COLOR_SECTION)
    @Hide(conditions = {
        @Condition(propertyName = "RACK_TYPE", values = HideDisableValue.RACK_TYPE_DRIVE_IN)
    })
    @Widget(value = WidgetType.COLOR_EDITOR_DUAL, dualWith = "Fill Color Code")
    @Label(LabelsRepo.SHELVES_COLOR)
    @Property(value = "Fill Color", custom = true)
    private Integer fillColor = ModelDefaultValues.DEFAULT_PALLET_RACK_COLOR;

    // Has no Property annotation and starts as null. setFillMaterial reports its changes under the
    // "Fill Color" key, so listeners on that key receive both color changes and material changes.
    @Clone
    private MaterialEnum fillMaterial;

    // Stored in the form produced by formatInputCode and returned through formatOutputCode, so the
    // getter's result can differ from the stored string. Starts empty.
    @CodeField
    @Clone
    @Property("Fill Color Code")
    private String fillColorCode = "";

    // Linked after "Fill Color" in the same section and paired with "Line Color Code". Defaults to
    // DEFAULT_MARKUP_COLOR.
    @Clone
    @Section(SectionName.SHAPE_LINE_COLOR_SECTION)
    @Widget(value = WidgetType.COLOR_EDITOR_DUAL, dualWith = "Line Color Code")
    @TopAdjacent("Fill Color")
    @Property("Line Color")
    @Label(LabelsRepo.FRAME_COLOR)
    private Integer lineColor = ModelDefaultValues.DEFAULT_MARKUP_COLOR;

    // Follows the same format-on-store and format-on-read rule as fillColorCode.
    @CodeField
    @Clone
    @Property("Line Color Code")
    private String lineColorCode = "";

    // Defaults to true and is linked after "Line Color".
    @Clone
    @Section(SectionName.SHAPE_LINE_COLOR_SECTION)
    @Widget(WidgetType.RACK_SIMPLIFIED_ANIMATION_RADIO)
    @Label(LabelsRepo.OCCUPIED_CELLS_ANIMATION)
    @TopAdjacent("Line Color")
    @Property("Storage simplified animation")
    private boolean simplifiedAgentAnimation = true;

    // Defaults to true. It is hidden while "Shape Draw Mode" has the value
    // SHAPE_DRAW_MODE_DRAW_2D, and baysBetweenLegs is disabled while this is false.
    @Clone
    @Section(SectionName.SHAPE_LINE_COLOR_SECTION)
    @Widget(WidgetType.CHECKBOX)
    @Label(LabelsRepo.DRAW_LEGS)
    @TopAdjacent("Storage simplified animation")
    @Hide(conditions = {
        @Condition(propertyName = "Shape Draw Mode", values = HideDisableValue.SHAPE_DRAW_MODE_DRAW_2D)
    })
    @Property("Storage Draw Legs")
    private boolean drawLegs = true;

    // The key speaks of cells while the field speaks of bays. Defaults to 2, is disabled when
    // drawLegs is false, and is hidden in 2D draw mode.
    @Clone
    @Section(SectionName.SHAPE_LINE_COLOR_SECTION)
    @Widget(WidgetType.TEXT_EDITOR_INTEGER)
    @Label(LabelsRepo.BAYS_BETWEEN_LEGS)
    @TopAdjacent("Storage Draw Legs")
    @Disable(conditions = {
        @Condition(propertyName = "Storage Draw Legs", values = HideDisableValue.BOOLEAN_FALSE)
    })
    @Hide(conditions = {
        @Condition(propertyName = "Shape Draw Mode", values = HideDisableValue.SHAPE_DRAW_MODE_DRAW_2D)
    })
    @Property("Storage Cells between Legs")
    private int baysBetweenLegs = 2;


    // This field and the fields below it up to tiltAngle declare a Property key and Clone but no
    // Section or Widget. The default Collections.emptyMap() rejects put, so change the positions
    // by passing a new map to setPathPositions.
    @Clone
    @Property("STORAGE_RACK_PATH_POSITIONS")
    private Map<Integer, Double> pathPositions = Collections.emptyMap();

    // Defaults to true. Its key is STORAGE_RACK_SINGLE_BAY_FIRST.
    @Clone
    @Property("STORAGE_RACK_SINGLE_BAY_FIRST")
    private boolean singleUnitFirst = true;

    // Its key is STORAGE_PLACE_SINGLE_UNITS. Defaults to false.
    @Clone
    @Property("STORAGE_PLACE_SINGLE_UNITS")
    private boolean placeSingleRacksAtSides;

    // Its key is STORAGE_SINGLE_RACK. Defaults to false.
    @Clone
    @Property("STORAGE_SINGLE_RACK")
    private boolean oddRackAtTheLeft;

    @Clone
    @Property("STORAGE_FLIPPED")
    private boolean flipped;

    // Defaults to 1.
    @Clone
    @Property("STORAGE_NUMBER_OF_SHELVES")
    private int numberOfShelves = 1;

    // Defaults to 1 m.
    @Clone
    @Property("STORAGE_SHELF_HEIGHT")
    private IUnitValue<Double, LengthUnits> shelfHeight = new UnitValue<>(1.0, LengthUnits.METER);

    // Defaults to 0.0 because it has no initializer.
    @Clone
    @Property("STORAGE_TILT_ANGLE")
    private double tiltAngle;


    // super runs first, so initLibraryController can use the fully constructed base element when
    // it calls setParent(this).
    public RackStorage() {
        super();

        initLibraryController();
    }

    // Same order as the no-argument constructor, with the name passed on to the base class.
    public RackStorage(String name) {
        super(name);

        initLibraryController();
    }

    // Returns the fixed string "Storage", the simple name of the engine class listed in
    // EngineClasses.
    @CodeGenMethod
    public String getEngineShapeClassName() {
        return "Storage";
    }

    // Each call returns a new RackStoragePropertySource that wraps this element.
    public AbstractModelElementPropertySource<?> createPropertySource() {
        return new RackStoragePropertySource(this);
    }

    // initLibraryController calls this from the constructors. A subclass override would therefore
    // run before that subclass's own field initializers. The name must contain a dot, because the
    // controller setup splits it at the last dot.
    @Override
    public String getFullLibraryClassName() {
        return "com.miremex.libraries.modules.rack_system_module.StorageDescriptor";
    }

    @Override
    public OMLibraryElementController getLibraryController() {
        return libraryController;
    }

    // Stores the controller as given: it does not set the controller's parent and reports no
    // change. With null, getChildren returns an empty list and clone throws NullPointerException
    // when it reads the parameter values.
    @Override
    public void setLibraryController(OMLibraryElementController controller) {
        libraryController = controller;
    }

    @Override
    public String getInputGenericParameterName() {
        return null;
    }

    // CopiableSupport.copy runs first, then the copy is given its own controller. Adding or
    // removing values on one storage's controller therefore does not touch the other's.
    @Override
    public RackStorage clone() {
        RackStorage result = CopiableSupport.copy(this, false);

        cloneLibraryContoller(result);

        return result;
    }

    public int getNumberOfBays() {
        return numberOfBays;
    }

    public void setNumberOfBays(int numberOfBays) {
        // The old value is captured and boxed before the assignment, so the report carries the
        // value being replaced. Every setter below keeps this capture-then-assign order.
        Integer oldValue = this.numberOfBays;
        this.numberOfBays = numberOfBays;
        firePropertyChange("STORAGE_NUMBER_OF_BAYS", oldValue, numberOfBays);
    }

    public int getNumberOfCellsPerSlot() {
        return numberOfCellsPerSlot;
    }

    public void setNumberOfCellsPerSlot(int numberOfCellsPerSlot) {
        // The value is not range-checked, so zero or negative counts are stored and reported as
        // given.
        Integer oldValue = this.numberOfCellsPerSlot;
        this.numberOfCellsPerSlot = numberOfCellsPerSlot;
        firePropertyChange("STORAGE_NUMBER_OF_CELLS_PER_SLOT", oldValue, numberOfCellsPerSlot);
    }

    public int getNumberOfUnits() {
        return numberOfUnits;
    }

    public void setNumberOfUnits(int numberOfUnits) {
        // No check ties this count to unitsDefinitionType; it is stored even while the field is
        // hidden.
        Integer oldValue = this.numberOfUnits;
        this.numberOfUnits = numberOfUnits;
        firePropertyChange("STORAGE_NUMBER_OF_UNITS", oldValue, numberOfUnits);
    }

    public IUnitValue<Double, LengthUnits> getCellWidth() {
        return cellWidth;
    }

    public void setCellWidth(IUnitValue<Double, LengthUnits> cellWidth) {
        // Stores the given object itself rather than a copy. The same holds for every IUnitValue
        // setter in this class.
        IUnitValue<Double, LengthUnits> oldCellWidth = this.cellWidth;
        this.cellWidth = cellWidth;
        firePropertyChange("RACK_CELL_WIDTH", oldCellWidth, cellWidth);
    }

    public IUnitValue<Double, LengthUnits> getSlotDepth() {
        return slotDepth;
    }

    public void setSlotDepth(IUnitValue<Double, LengthUnits> slotDepth) {
        IUnitValue<Double, LengthUnits> oldSlotDepth = this.slotDepth;
        this.slotDepth = slotDepth;
        firePropertyChange("STORAGE_RACK_DEPTH", oldSlotDepth, slotDepth);
    }

    public IUnitValue<Double, LengthUnits> getAisleWidth() {
        return aisleWidth;
    }

    public void setAisleWidth(IUnitValue<Double, LengthUnits> aisleWidth) {
        IUnitValue<Double, LengthUnits> oldAisleWidth = this.aisleWidth;
        this.aisleWidth = aisleWidth;
        firePropertyChange("STORAGE_RACK_AISLE_WIDTH", oldAisleWidth, aisleWidth);
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        // The float is boxed to Float so the report carries object values.
        Float oldValue = this.rotation;
        this.rotation = rotation;
        firePropertyChange("STORAGE_RACK_ROTATION_PROP", oldValue, rotation);
    }

    public StorageBaysDefinitionTypeEnum getBayDefinitionType() {
        return bayDefinitionType;
    }

    public void setBayDefinitionType(StorageBaysDefinitionTypeEnum bayDefinitionType) {
        // Changing this value flips which bay fields the Hide conditions show, but the stored
        // numberOfBays, cellWidth and height are left untouched.
        StorageBaysDefinitionTypeEnum oldBayDefinitionType = this.bayDefinitionType;
        this.bayDefinitionType = bayDefinitionType;
        firePropertyChange("STORAGE_BAYS_DEFINITION_TYPE", oldBayDefinitionType, bayDefinitionType);
    }

    public StorageUnitsDefinitionTypeEnum getUnitsDefinitionType() {
        return unitsDefinitionType;
    }

    public void setUnitsDefinitionType(StorageUnitsDefinitionTypeEnum unitsDefinitionType) {
        // As with the bays mode, switching modes changes only visibility; numberOfUnits,
        // aisleWidth and width keep their values.
        StorageUnitsDefinitionTypeEnum oldUnitsDefinitionType = this.unitsDefinitionType;
        this.unitsDefinitionType = unitsDefinitionType;
        firePropertyChange("STORAGE_UNITS_DEFINITION_TYPE", oldUnitsDefinitionType, unitsDefinitionType);
    }

    // The parameter is named width, but it sets accessZone and reports under STORAGE_LEFT_PASSAGE.
    public void setAccessZone(IUnitValue<Double, LengthUnits> width) {
        IUnitValue<Double, LengthUnits> oldWidth = this.accessZone;
        this.accessZone = width;
        firePropertyChange("STORAGE_LEFT_PASSAGE", oldWidth, width);
    }

    public IUnitValue<Double, LengthUnits> getAccessZone() {
        return accessZone;
    }

    public IUnitValue<Double, LengthUnits> getTopPassage() {
        return topPassage;
    }

    public IUnitValue<Double, LengthUnits> getBottomPassage() {
        return bottomPassage;
    }

    public void setTopPassage(IUnitValue<Double, LengthUnits> width) {
        IUnitValue<Double, LengthUnits> oldWidth = this.topPassage;
        this.topPassage = width;
        firePropertyChange("STORAGE_TOP_PASSAGE", oldWidth, width);
    }

    // The parameter is named height, but it sets bottomPassage.
    public void setBottomPassage(IUnitValue<Double, LengthUnits> height) {
        IUnitValue<Double, LengthUnits> oldHeight = this.bottomPassage;
        this.bottomPassage = height;
        firePropertyChange("STORAGE_BOTTOM_PASSAGE", oldHeight, height);
    }

    public IUnitValue<Double, LengthUnits> getWidth() {
        return width;
    }

    // Reports under STORAGE_RACK_WIDTH, the key whose label is RACK_LENGTH.
    public void setWidth(IUnitValue<Double, LengthUnits> width) {
        IUnitValue<Double, LengthUnits> oldWidth = this.width;
        this.width = width;
        firePropertyChange("STORAGE_RACK_WIDTH", oldWidth, width);
    }

    public IUnitValue<Double, LengthUnits> getHeight() {
        return height;
    }

    // Reports under STORAGE_RACK_HEIGHT_PROP, the key whose label is RACK_WIDTH.
    public void setHeight(IUnitValue<Double, LengthUnits> height) {
        IUnitValue<Double, LengthUnits> oldHeight = this.height;
        this.height = height;
        firePropertyChange("STORAGE_RACK_HEIGHT_PROP", oldHeight, height);
    }

    public RackTypeEnum getRackType() {
        return rackType;
    }

    public void setRackType(RackTypeEnum rackType) {
        RackTypeEnum oldValue = this.rackType;
        this.rackType = rackType;
        firePropertyChange("RACK_TYPE", oldValue, rackType);
    }

    public RackConfigurationTypeEnum getRackConfigurationType() {
        return rackConfigurationType;
    }

    public void setRackConfigurationType(RackConfigurationTypeEnum rackConfigurationType) {
        RackConfigurationTypeEnum oldValue = this.rackConfigurationType;
        this.rackConfigurationType = rackConfigurationType;
        firePropertyChange("STORAGE_RACK_CONFIGURATION_TYPE", oldValue, rackConfigurationType);
    }

    @Override
    public void setLineColor(Integer lineColor) {
        Integer oldLineColor = this.lineColor;
        this.lineColor = lineColor;
        // this.lineColor is read after the assignment, so the new value reported equals the
        // argument.
        firePropertyChange("Line Color", oldLineColor, this.lineColor);
    }

    @Override
    public void setLineColorCode(String lineColorCode) {
        String oldLineColorCode = this.lineColorCode;
        // The report carries the formatted value, not the raw argument. The old value is the
        // stored form, not the form the getter returns.
        this.lineColorCode = formatInputCode(lineColorCode);
        firePropertyChange("Line Color Code", oldLineColorCode, this.lineColorCode);
    }

    @Override
    public void setFillColor(Integer fillColor) {
        Integer oldFillColor = this.fillColor;
        this.fillColor = fillColor;
        firePropertyChange("Fill Color", oldFillColor, this.fillColor);
    }

    @Override
    public void setFillMaterial(MaterialEnum fillMaterial) {
        MaterialEnum oldMaterial = this.fillMaterial;
        this.fillMaterial = fillMaterial;
        // Reports under the "Fill Color" key, the same key setFillColor uses.
        firePropertyChange("Fill Color", oldMaterial, this.fillMaterial);
    }

    @Override
    public void setFillColorCode(String fillColorCode) {
        String oldFillColorCode = this.fillColorCode;
        // The same formatting and reporting rule as setLineColorCode applies.
        this.fillColorCode = formatInputCode(fillColorCode);
        firePropertyChange("Fill Color Code", oldFillColorCode, this.fillColorCode);
    }

    @Override
    public Integer getFillColor() {
        return fillColor;
    }

    @Override
    public MaterialEnum getFillMaterial() {
        return fillMaterial;
    }

    @Override
    public String getFillColorCode() {
        // formatOutputCode is applied on every read; the stored string is never changed here.
        return formatOutputCode(fillColorCode);
    }

    @Override
    public Integer getLineColor() {
        return lineColor;
    }

    @Override
    public String getLineColorCode() {
        return formatOutputCode(lineColorCode);
    }

    public RackSkuFlowTypeEnum getSkuFlowType() {
        return skuFlowType;
    }

    public void setSkuFlowType(RackSkuFlowTypeEnum skuFlowType) {
        RackSkuFlowTypeEnum oldValue = this.skuFlowType;
        this.skuFlowType = skuFlowType;
        // Reports under STORAGE_SKU_FLOW_TYPE even though the field has no Property annotation.
        firePropertyChange("STORAGE_SKU_FLOW_TYPE", oldValue, skuFlowType);
    }

    public Map<Integer, Double> getPathPositions() {
        return pathPositions;
    }

    public void setPathPositions(Map<Integer, Double> pathPositions) {
        Map<Integer, Double> oldValue = this.pathPositions;
        // Keeps the caller's map itself, so later changes to that map bypass the change report.
        this.pathPositions = pathPositions;
        firePropertyChange("STORAGE_RACK_PATH_POSITIONS", oldValue, pathPositions);
    }

    public boolean isSingleUnitFirst() {
        return singleUnitFirst;
    }

    public void setSingleUnitFirst(boolean singleUnitFirst) {
        Boolean oldValue = this.singleUnitFirst;
        this.singleUnitFirst = singleUnitFirst;
        firePropertyChange("STORAGE_RACK_SINGLE_BAY_FIRST", oldValue, singleUnitFirst);
    }

    public boolean isDrawLegs() {
        return drawLegs;
    }

    public void setDrawLegs(boolean drawLegs) {
        Boolean oldValue = this.drawLegs;
        this.drawLegs = drawLegs;
        // Reported under "Storage Draw Legs", the key that baysBetweenLegs uses in its Disable
        // condition.
        firePropertyChange("Storage Draw Legs", oldValue, drawLegs);
    }

    public int getBaysBetweenLegs() {
        return baysBetweenLegs;
    }

    public void setBaysBetweenLegs(int baysBetweenLegs) {
        Integer oldValue = this.baysBetweenLegs;
        this.baysBetweenLegs = baysBetweenLegs;
        // Reports under "Storage Cells between Legs", the key declared on the field.
        firePropertyChange("Storage Cells between Legs", oldValue, baysBetweenLegs);
    }

    public boolean isSimplifiedAgentAnimation() {
        return simplifiedAgentAnimation;
    }

    public void setSimplifiedAgentAnimation(boolean simplifiedAgentAnimation) {
        Boolean oldValue = this.simplifiedAgentAnimation;
        this.simplifiedAgentAnimation = simplifiedAgentAnimation;
        firePropertyChange("Storage simplified animation", oldValue, simplifiedAgentAnimation);
    }

    /**
     * Gives this storage its own controller: an object of the library class that runs it in the
     * model.
     */
    private void initLibraryController() {
        // With the name returned above, the prefix before the last dot becomes the package
        // "com.miremex.libraries.modules.rack_system_module" and the rest becomes
        // "StorageDescriptor". A name without a dot would give -1 here, and substring(0, -1) would
        // throw.
        String className = getFullLibraryClassName();
        int dot = className.lastIndexOf('.');
        LibraryElementController controller = new LibraryElementController();
        controller.setAocReference(new ClassReference<>(className.substring(0, dot), className.substring(dot + 1)));
        // The parent is set to this element so the controller points back to its owning storage.
        controller.setParent(this);
        // Replaces any earlier controller, which is why clone can call this on a copy that may
        // already carry one.
        libraryController = controller;
    }

    /**
     * Gives the copy a controller of its own, with copies of this controller's parameter values.
     */
    private void cloneLibraryContoller(RackStorage result) {
        // Called first so the copy holds a fresh controller, parented to the copy, before any
        // values are added to it.
        result.initLibraryController();
        // Iterates this storage's controller. If it has no parameter values, the copy ends with an
        // empty controller.
        for (OMParamValue value : libraryController.getParamValues()) {
            ParamValue copy = new ParamValue();
            // The parameter object is shared between both controllers; only the ParamValue wrapper
            // is new.
            copy.setParameter(value.getParameter());
            // The value goes through CopiableSupport.copyCodeValue with true before it is stored
            // in the copy.
            copy.setValue(CopiableSupport.copyCodeValue(value.getValue(), true));
            result.libraryController.addModelElement(copy);
        }
    }

    @Override
    public String getOutputGenericParameterName() {
        // A storage hands on no agents of its own, so it has no output type either.
        return null;
    }

    /**
     * @return the library controller, its only child
     */
    @Override
    public List<OMAbstractModelElement> getChildren() {
        // List.of gives an unmodifiable list with one element, or an empty one when the controller
        // is null.
        return libraryController != null ? List.of(libraryController) : List.of();
    }

    public boolean isPlaceSingleRacksAtSides() {
        return placeSingleRacksAtSides;
    }

    public void setPlaceSingleRacksAtSides(boolean placeSingleRacksAtSides) {
        Boolean oldValue = this.placeSingleRacksAtSides;
        this.placeSingleRacksAtSides = placeSingleRacksAtSides;
        // Reports under STORAGE_PLACE_SINGLE_UNITS.
        firePropertyChange("STORAGE_PLACE_SINGLE_UNITS", oldValue, placeSingleRacksAtSides);
    }

    public boolean isOddRackAtTheLeft() {
        return oddRackAtTheLeft;
    }

    public void setOddRackAtTheLeft(boolean oddRackAtTheLeft) {
        Boolean oldValue = this.oddRackAtTheLeft;
        this.oddRackAtTheLeft = oddRackAtTheLeft;
        // Reports under STORAGE_SINGLE_RACK, which is not derived from the field name.
        firePropertyChange("STORAGE_SINGLE_RACK", oldValue, oddRackAtTheLeft);
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        Boolean oldValue = this.flipped;
        this.flipped = flipped;
        // Reports under STORAGE_FLIPPED, with the boolean boxed to Boolean.
        firePropertyChange("STORAGE_FLIPPED", oldValue, flipped);
    }

    public int getNumberOfShelves() {
        return numberOfShelves;
    }

    public void setNumberOfShelves(int numberOfShelves) {
        Integer oldValue = this.numberOfShelves;
        this.numberOfShelves = numberOfShelves;
        // No lower bound is enforced, so zero or negative shelf counts are stored as given.
        firePropertyChange("STORAGE_NUMBER_OF_SHELVES", oldValue, numberOfShelves);
    }

    public IUnitValue<Double, LengthUnits> getShelfHeight() {
        return shelfHeight;
    }

    public void setShelfHeight(IUnitValue<Double, LengthUnits> shelfHeight) {
        IUnitValue<Double, LengthUnits> oldValue = this.shelfHeight;
        this.shelfHeight = shelfHeight;
        // Stores the given IUnitValue itself and reports under STORAGE_SHELF_HEIGHT.
        firePropertyChange("STORAGE_SHELF_HEIGHT", oldValue, shelfHeight);
    }

    public double getTiltAngle() {
        return tiltAngle;
    }

    public void setTiltAngle(double tiltAngle) {
        // The double is boxed to Double before the assignment, so the old angle is reported
        // correctly.
        Double oldValue = this.tiltAngle;
        this.tiltAngle = tiltAngle;
        firePropertyChange("STORAGE_TILT_ANGLE", oldValue, tiltAngle);
    }
}
