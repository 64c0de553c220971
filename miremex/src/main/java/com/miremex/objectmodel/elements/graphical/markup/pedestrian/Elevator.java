/*
 * Model element for an elevator. It holds cabin size, door layout, shaft drawing and four
 * color-and-material pairs, plus an optional library controller that is its only child. Setters
 * capture the old value, assign the new one, then call firePropertyChange under the field's
 * @Property key; the library controller has no @Property and fires "Library Controller". Each of
 * the fill, line, platform and wall colors keeps an Integer field here and a separate code string
 * through the inherited getCode/setCode under its own "Color Code" key. @TopAdjacent keys chain
 * the fields in three sections: general from "Obstacle", position and size from "Z", and colors
 * from "Fill Color".
 */
package com.miremex.objectmodel.elements.graphical.markup.pedestrian;

import com.miremex.objectmodel.elements.IUnitValue;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.UnitValue;
import com.miremex.objectmodel.elements.graphical.OMLibraryElementController;
import com.miremex.objectmodel.elements.graphical.markup.AbstractMarkup;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.objectmodel.elements.units.LengthUnits;
import com.miremex.objectmodel.metadata.annotation.Label;
import com.miremex.objectmodel.metadata.annotation.LabelsRepo;
import com.miremex.objectmodel.metadata.annotation.Property;
import com.miremex.objectmodel.metadata.annotation.Section;
import com.miremex.objectmodel.metadata.annotation.TopAdjacent;
import com.miremex.objectmodel.metadata.annotation.Widget;
import com.miremex.objectmodel.metadata.util.SectionName;
import com.miremex.objectmodel.metadata.util.WidgetType;

import java.util.List;

/**
 * An elevator: a cabin of a width and depth that carries pedestrians between levels; its library
 * block controls it.
 */
public class Elevator extends AbstractMarkup implements OMElevator {

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Obstacle")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.CABIN_HEIGHT)
	@Property("Cabin Height")
	private IUnitValue<Double, LengthUnits> cabinHeight = new UnitValue<>(2.5, LengthUnits.METER);

	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Z")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.DEPTH)
	@Property("Depth")
	private IUnitValue<Double, LengthUnits> depth = new UnitValue<>(2.0, LengthUnits.METER);

	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Cabin Height")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.ELEVATOR_DOORS_CONFIGURATION)
	@Property("Elevator doors configuration")
	private ElevatorDoorsConfiguration doorsConfiguration = ElevatorDoorsConfiguration.FRONT;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.FILL_COLOR)
	@Property("Fill Color")
	private Integer fillColor;

	/**
	 * Null until set, like the other three MaterialEnum fields.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Fill Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.FILL_MATERIAL)
	@Property("Fill Material")
	private MaterialEnum fillMaterial;

	/**
	 * Has no property annotations; it is set only through setLibraryController and listed by
	 * getChildren.
	 */
	private OMLibraryElementController libraryController;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Fill Material")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.LINE_COLOR)
	@Property("Line Color")
	private Integer lineColor;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.LINE_MATERIAL)
	@Property("Line Material")
	private MaterialEnum lineMaterial;

	/**
	 * No initializer, so the width starts at 0.0.
	 */
	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Material")
	@Widget(WidgetType.TEXT_EDITOR_DOUBLE)
	@Label(LabelsRepo.LINE_WIDTH)
	@Property("Line Width")
	private double lineWidth;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Line Width")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.PLATFORM_COLOR)
	@Property("Platform Color")
	private Integer platformColor;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Platform Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.PLATFORM_MATERIAL)
	@Property("Platform Material")
	private MaterialEnum platformMaterial;

	/**
	 * A float, unlike the double sizes; it starts at 0.0 and its widget is the single-float angle
	 * editor.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Depth")
	@Widget(WidgetType.ANGLE_EDITOR_SINGLE_FLOAT)
	@Label(LabelsRepo.ROTATION)
	@Property("Rotation")
	private float rotation;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Platform Material")
	@Widget(WidgetType.COLOR_EDITOR_DUAL)
	@Label(LabelsRepo.WALL_COLOR)
	@Property("Wall Color")
	private Integer wallColor;

	@Section(SectionName.SHAPE_LINE_COLOR_SECTION)
	@TopAdjacent("Wall Color")
	@Widget(WidgetType.COMBO)
	@Label(LabelsRepo.WALL_MATERIAL)
	@Property("Wall Material")
	private MaterialEnum wallMaterial;

	/**
	 * Starts at 2.0 meters, like depth, as a new UnitValue per instance.
	 */
	@Section(SectionName.POSITION_AND_SIZE_SECTION)
	@TopAdjacent("Rotation")
	@Widget(WidgetType.POSITIVE_DOUBLE_UNIT_EDITOR)
	@Label(LabelsRepo.WIDTH)
	@Property("Width")
	private IUnitValue<Double, LengthUnits> width = new UnitValue<>(2.0, LengthUnits.METER);

	/**
	 * Starts at false; it ends the general-section chain after the doors configuration.
	 */
	@Section(SectionName.GENERAL_SECTION)
	@TopAdjacent("Elevator doors configuration")
	@Widget(WidgetType.CHECKBOX)
	@Label(LabelsRepo.DRAW_SHAFT)
	@Property("Draw Shaft")
	private boolean drawShaft;

	public Elevator() {
		super();
	}

	public Elevator(String name) {
		super(name);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getCabinHeight() {
		return cabinHeight;
	}

	@Override
	public void setCabinHeight(IUnitValue<Double, LengthUnits> cabinHeight) {
		// Reading the old value before the assignment gives firePropertyChange both values; every
		// setter in this class keeps this order.
		IUnitValue<Double, LengthUnits> old = this.cabinHeight;
		this.cabinHeight = cabinHeight;
		firePropertyChange("Cabin Height", old, cabinHeight);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getDepth() {
		return depth;
	}

	@Override
	public void setDepth(IUnitValue<Double, LengthUnits> depth) {
		IUnitValue<Double, LengthUnits> old = this.depth;
		this.depth = depth;
		firePropertyChange("Depth", old, depth);
	}

	@Override
	public ElevatorDoorsConfiguration getDoorsConfiguration() {
		return doorsConfiguration;
	}

	@Override
	public void setDoorsConfiguration(ElevatorDoorsConfiguration doorsConfiguration) {
		ElevatorDoorsConfiguration old = this.doorsConfiguration;
		this.doorsConfiguration = doorsConfiguration;
		firePropertyChange("Elevator doors configuration", old, doorsConfiguration);
	}

	@Override
	public String getFillColorCode() {
		// Reads code text under "Fill Color Code", a key separate from the Integer field's "Fill
		// Color", so in this class setting one leaves the other unchanged.
		return getCode("Fill Color Code");
	}

	@Override
	public void setFillColorCode(String fillColorCode) {
		// This class fires no event here; any notice depends on the inherited setCode.
		setCode("Fill Color Code", fillColorCode);
	}

	@Override
	public Integer getFillColor() {
		return fillColor;
	}

	@Override
	public void setFillColor(Integer fillColor) {
		Integer old = this.fillColor;
		this.fillColor = fillColor;
		firePropertyChange("Fill Color", old, fillColor);
	}

	@Override
	public MaterialEnum getFillMaterial() {
		return fillMaterial;
	}

	@Override
	public void setFillMaterial(MaterialEnum fillMaterial) {
		MaterialEnum old = this.fillMaterial;
		this.fillMaterial = fillMaterial;
		firePropertyChange("Fill Material", old, fillMaterial);
	}

	@Override
	public OMLibraryElementController getLibraryController() {
		return libraryController;
	}

	@Override
	public void setLibraryController(OMLibraryElementController libraryController) {
		OMLibraryElementController old = this.libraryController;
		this.libraryController = libraryController;
		// Fires under "Library Controller", a key that no field annotation in this class declares.
		firePropertyChange("Library Controller", old, libraryController);
	}

	@Override
	public String getLineColorCode() {
		return getCode("Line Color Code");
	}

	@Override
	public void setLineColorCode(String lineColorCode) {
		setCode("Line Color Code", lineColorCode);
	}

	@Override
	public Integer getLineColor() {
		return lineColor;
	}

	@Override
	public void setLineColor(Integer lineColor) {
		Integer old = this.lineColor;
		this.lineColor = lineColor;
		firePropertyChange("Line Color", old, lineColor);
	}

	@Override
	public MaterialEnum getLineMaterial() {
		return lineMaterial;
	}

	@Override
	public void setLineMaterial(MaterialEnum lineMaterial) {
		MaterialEnum old = this.lineMaterial;
		this.lineMaterial = lineMaterial;
		firePropertyChange("Line Material", old, lineMaterial);
	}

	@Override
	public double getLineWidth() {
		return lineWidth;
	}

	@Override
	public void setLineWidth(double lineWidth) {
		double old = this.lineWidth;
		this.lineWidth = lineWidth;
		firePropertyChange("Line Width", old, lineWidth);
	}

	@Override
	public String getPlatformColorCode() {
		// Same pattern as the fill color: the code text uses its own key, "Platform Color Code",
		// apart from the Integer field.
		return getCode("Platform Color Code");
	}

	@Override
	public void setPlatformColorCode(String platformColorCode) {
		setCode("Platform Color Code", platformColorCode);
	}

	@Override
	public Integer getPlatformColor() {
		return platformColor;
	}

	@Override
	public void setPlatformColor(Integer platformColor) {
		Integer old = this.platformColor;
		this.platformColor = platformColor;
		firePropertyChange("Platform Color", old, platformColor);
	}

	@Override
	public MaterialEnum getPlatformMaterial() {
		return platformMaterial;
	}

	@Override
	public void setPlatformMaterial(MaterialEnum platformMaterial) {
		MaterialEnum old = this.platformMaterial;
		this.platformMaterial = platformMaterial;
		firePropertyChange("Platform Material", old, platformMaterial);
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float rotation) {
		float old = this.rotation;
		this.rotation = rotation;
		firePropertyChange("Rotation", old, rotation);
	}

	@Override
	public String getWallColorCode() {
		return getCode("Wall Color Code");
	}

	@Override
	public void setWallColorCode(String wallColorCode) {
		setCode("Wall Color Code", wallColorCode);
	}

	@Override
	public Integer getWallColor() {
		return wallColor;
	}

	@Override
	public void setWallColor(Integer wallColor) {
		Integer old = this.wallColor;
		this.wallColor = wallColor;
		firePropertyChange("Wall Color", old, wallColor);
	}

	@Override
	public MaterialEnum getWallMaterial() {
		return wallMaterial;
	}

	@Override
	public void setWallMaterial(MaterialEnum wallMaterial) {
		MaterialEnum old = this.wallMaterial;
		this.wallMaterial = wallMaterial;
		firePropertyChange("Wall Material", old, wallMaterial);
	}

	@Override
	public IUnitValue<Double, LengthUnits> getWidth() {
		return width;
	}

	@Override
	public void setWidth(IUnitValue<Double, LengthUnits> width) {
		IUnitValue<Double, LengthUnits> old = this.width;
		this.width = width;
		firePropertyChange("Width", old, width);
	}

	@Override
	public boolean isDrawShaft() {
		return drawShaft;
	}

	@Override
	public void setDrawShaft(boolean drawShaft) {
		boolean old = this.drawShaft;
		this.drawShaft = drawShaft;
		firePropertyChange("Draw Shaft", old, drawShaft);
	}

	@Override
	public String getFullLibraryClassName() {
		// The descriptor class is named by a string literal that the compiler does not check.
		return "com.miremex.libraries.pedestrian.ElevatorDescriptor";
	}

	@Override
	public String getInputGenericParameterName() {
		return null;
	}

	@Override
	public String getOutputGenericParameterName() {
		return null;
	}

	/**
	 * @return the library controller, its only child
	 */
	@Override
	public List<OMAbstractModelElement> getChildren() {
		// List.of throws on a null element, hence the check; with no controller set the list is
		// empty, and either list is unmodifiable.
		return libraryController != null ? List.of(libraryController) : List.of();
	}
}
